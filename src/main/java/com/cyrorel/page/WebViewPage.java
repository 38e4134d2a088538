/*
 * Shows a title bar and a WebView that loads the url passed in the page arguments under the title
 * and url keys, the same keys RegisterPage uses. The page takes the full screen width and the
 * height below the top edge of the content view. Back walks the WebView history before leaving the
 * page.
 */
package com.cyrorel.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.WebViewOption;

public class WebViewPage extends DialogPage
        implements View.OnClickListener {
    public static final String TITLE = "title";
    public static final String URL = "url";
    
    private String titleString;
    private String urlString;
    
    private View buttonBack;
    private View buttonClose;
    private WebView webView;
    
    private TextView textTitle;
    
    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_webview_activity");
    }
    
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Example: on a 1080 by 1920 display whose content view starts 72 pixels down, the page is
        // 1080 by 1848.
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        Activity activity = MyEngine.getEngine().getActivity();
        int top = activity.getWindow().
                findViewById(android.R.id.content).getTop();
        return new ViewGroup.LayoutParams(width, height - top);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        titleString = getPageArgs().getString(TITLE);
        urlString = getPageArgs().getString(URL);
        
        textTitle = (TextView) findViewById(ResUtil.getViewId(
                "cyrorel_title_text"));
        textTitle.setText(titleString);

        buttonBack = findViewById(ResUtil.getViewId(
                "cyrorel_title_button_back"));
        buttonBack.setOnClickListener(this);
        buttonClose = findViewById(ResUtil.getViewId(
                "cyrorel_title_button_close"));
        buttonClose.setVisibility(View.VISIBLE);
        buttonClose.setOnClickListener(this);
        
        webView = (WebView) findViewById(ResUtil.getViewId(
                "cyrorel_webview"));
        // The WebViewOption instance is not kept; it is created with the view only for what its
        // constructor does to it.
        new WebViewOption(webView);
        webView.loadUrl(urlString);
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(buttonBack)) {
            // Back first steps through the pages visited inside the WebView and pops this page
            // only when there is no history left. Close pops the page right away.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                getPageManager().backward();
            }
        } else if (v.equals(buttonClose)) {
            getPageManager().backward();
        }
    }
}
