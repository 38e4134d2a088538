package com.snail.jointoperation;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the notice page given as extra "url" (SnailJointOperationHandler, REQ_SHOWWEBVIEW).
 */
public class NoticeWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		// Default WebView settings apply, so JavaScript stays off for the page.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
