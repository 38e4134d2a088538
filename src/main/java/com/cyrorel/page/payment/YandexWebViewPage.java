/*
 * Signs the user in through Yandex OAuth in a WebView and hands the resulting access token to the
 * payment page. onCreate builds the authorize URL from the client id resource, wires the title bar
 * and starts loading. Every navigation is intercepted: ordinary URLs are loaded in the same view,
 * and the first URL containing access_token is parsed instead of loaded. The token is passed to
 * YandexPlayPage as the accessToken argument, and the page stack is then trimmed.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.WebViewOption;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.onepf.oms.appstore.googleUtils.Purchase;

public class YandexWebViewPage extends DialogPage implements View.OnClickListener {
    private static final String TAG = "@CyroRel." + YandexWebViewPage.class.getSimpleName();

    public static final String TITLE = "Yandex";
    public static final String URL = "url";
    static final int RC_REQUEST = 10001;

    private String urlString;
    private String titleString;
    private String accessToken;

    private TextView textTitle;
    private View buttonBack;
    private View buttonClose;
    private WebView webView;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_webview_activity");
    }

    /**
     * Returns group 1 of the first match, or null when nothing matches. For example,
     * '...#access_token=abc&token_type=bearer' with 'access_token=(.*?)&' gives 'abc'. The lazy
     * group stops at the first '&', so a token with no following '&' yields null.
     */
    public String extractPattern(final String string, final String pattern) {
        final Pattern expr = Pattern.compile(pattern);
        final Matcher matcher = expr.matcher(string);
        if (!matcher.find()) {
            return null;
        }
        return matcher.toMatchResult().group(1);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Full screen width, and a height equal to the screen height minus the top offset of the
        // activity's content view; for example, 1920 - 72 = 1848.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int statusBarHeight = MyEngine.getEngine().getActivity().getWindow().findViewById(android.R.id.content).getTop();
        int h = dm.heightPixels - statusBarHeight;
        return new ViewGroup.LayoutParams(w, h);
    }

    /**
     * Starts the OAuth page and installs a client that intercepts every later navigation.
     */
    public void getToken(String urlString, Purchase purchase) {
        webView.loadUrl(urlString);
        //设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "LoadUrl=" + (url != null && url.contains("access_token") ? "<redirect with access_token>" : url));
                // Returning true below stops the WebView from loading the URL itself. Ordinary
                // URLs are therefore loaded here explicitly, and the token redirect is never
                // loaded.
                if (url == null || !url.contains("access_token")) {
                    view.loadUrl(url);
                } else {
                    accessToken = extractPattern(url, "access_token=(.*?)&");
                    Log.d(TAG, accessToken != null ? "access_token received" : "access_token missing");
                    Bundle args = new Bundle();
                    args.putString("accessToken", accessToken);
                    getPageManager().forward(YandexPlayPage.class, args);
                    getPageManager().clearPageStack(1);
                }
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Back steps through WebView history first and leaves the page only when there is no
        // history left; close ends the whole activity.
        if (v.equals(buttonBack)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                getPageManager().backward();
            }
        } else if (v.equals(buttonClose)) {
            getActivity().finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleString = TITLE;
        // response_type=token asks for the token directly in the redirect URL, which
        // shouldOverrideUrlLoading watches for.
        urlString = "https://oauth.yandex.com/authorize?response_type=token&client_id=" + ResUtil.getString("yandex_client_id");

        textTitle = (TextView) findViewById(ResUtil.getViewId("cyrorel_title_text"));
        textTitle.setText(titleString);

        buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
        buttonBack.setOnClickListener(this);

        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);
        buttonClose.setVisibility(View.VISIBLE);

        webView = (WebView) findViewById(ResUtil.getViewId("cyrorel_webview"));
        new WebViewOption(webView);

        getToken(urlString, null);
    }

}
