/*
 * Sets up a WebView in the constructor. It enables JavaScript, DOM storage, databases, an app
 * cache of up to 8 MiB, file access and zoom, and fits pages to a wide viewport. It also installs
 * a client that logs each navigation and loads it in the same view.
 */
package com.cyrorel.util;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewOption {

    private static final String TAG = "@CyroRel." + WebViewOption.class.getSimpleName();

    public WebViewOption(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "LoadUrl=" + url);
                view.loadUrl(url);
                return true;
            }
        });
    }
}
