/*
 * Opens the wallet web pages inside a WebView. onCreate reads the state and token from the page
 * args, and login posts the account aid and token to the wallet login endpoint. The WebViewClient
 * then works as a small state machine on isLogin and isLoginFail. The first page that finishes
 * after a login not marked failed saves its cookies, marks the login done and loads the page
 * chosen by state. The saved cookies are applied once to the next page that starts, and the view
 * stays hidden until a page finishes after login.
 */
package com.cyrorel.page;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.WebViewOption;

import java.net.URLEncoder;

public class PaymentWebViewPage extends DialogPage implements OnClickListener {

	public static final String TOKEN = "token";
	public static final String STATE = "state";

	private View buttonBack;
	private View buttonClose;
	private TextView textTitle;
	private WebView webView;

	/**
	 * State 1 selects pwd-input.html, state 2 selects pwd-find.html, and any other value selects
	 * index.html. isLoginFail is set only by an HTTP 401, and once set it stops the redirect.
	 */
	private int state;
	private String token;
	private String cookies;
	private boolean isLogin;
	private boolean isLoginFail;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_webview_activity");
	}

	@Override
	public LayoutParams getLayoutParams() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// The height excludes the top offset of the engine activity's content view, while the
		// width takes the full screen. For example, a 1920-pixel screen with content starting at
		// 72 gives 1848.
		int top = MyEngine.getEngine().getActivity().getWindow()
				.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		return new LayoutParams(width, height - top);
	}

	/**
	 * 通过WebView提交aid和token登录钱包页面
	 */
	public void login() {
		String url = String.format("https://%s/login/check",
				ResUtil.getString("cyrorel_wallet_host"));

		// The body is form-encoded as aid=value&token=value, with each value URL-encoded as UTF-8.
		StringBuilder buffer = new StringBuilder();
		try {
			buffer.append("aid")
					.append("=")
					.append(URLEncoder.encode(AccountManager
							.getCurrentAccount().getAid(), "utf-8"));
			buffer.append("&");
			buffer.append("token")
					.append("=")
					.append(URLEncoder.encode(token, "utf-8"));
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		byte[] data = buffer.toString().getBytes();
		// Clearing the saved cookie string and the cookie store first means onPageFinished
		// captures only cookies set after this login post.
		cookies = null;

		CookieManager.getInstance().removeAllCookies(null);
		webView.postUrl(url, data);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(buttonClose)) {
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		state = getPageArgs().getInt(STATE);
		token = getPageArgs().getString(TOKEN);

		textTitle = (TextView) findViewById(ResUtil.getViewId("cyrorel_title_text"));
		textTitle.setVisibility(View.INVISIBLE);

		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setVisibility(View.INVISIBLE);

		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setVisibility(View.VISIBLE);
		buttonClose.setOnClickListener(this);

		webView = (WebView) findViewById(ResUtil.getViewId("cyrorel_webview"));
		// Hidden until a page finishes after login, so the login response itself is never shown.
		webView.setVisibility(View.INVISIBLE);
		// 配置WebView
		new WebViewOption(webView);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("onPageStarted", url);

				// 登录后, 在下一个页面加载前将保存的cookie设置到该url
				if (isLogin) {
					if (cookies != null) {
						// Applied once and then cleared, so only the first page started after
						// login gets the saved cookies set for its URL.
						CookieManager.getInstance().setCookie(url, cookies);
						cookies = null;
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("onPageFinished", url);

				if (isLogin) {
					// 登录后, 显示WebView
					webView.setVisibility(View.VISIBLE);
				} else {
					// 未登录, 登录失败时不再跳转
					if (!isLoginFail) {
						// 登录成功, 保存cookie
						cookies = CookieManager.getInstance().getCookie(url);
						// This branch runs once. Setting isLogin here routes every later finished
						// page to the branch that shows the view.
						isLogin = true;

						// 根据state打开对应页面
						String queryUrl = String.format(
								"https://%s/www/index.html",
								ResUtil.getString("cyrorel_wallet_host"));

						if (state == 1) {
							queryUrl = String.format(
									"https://%s/www/pwd-input.html",
									ResUtil.getString("cyrorel_wallet_host"));
						} else if (state == 2) {
							queryUrl = String.format(
									"https://%s/www/pwd-find.html",
									ResUtil.getString("cyrorel_wallet_host"));
						}

						DataCache cache = DataCache.getInstance();
						// Chinese locales send the full locale string, so zh_TW gives ?lang=zh_TW,
						// while other locales send only the language, so en_US gives ?lang=en.
						// With no cached locale, no lang parameter is added.
						if (cache.locale != null) {
							queryUrl += "?lang=";
							if (cache.locale.getLanguage().equalsIgnoreCase("zh")) {
								queryUrl += cache.locale.toString();
							} else {
								queryUrl += cache.locale.getLanguage();
							}
						}
						Log.d("loadUrl", queryUrl);
						webView.loadUrl(queryUrl);
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("shouldOverrideUrlLoading", url);

				// Every navigation is loaded in this same WebView and reported as handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling means the page with the certificate error is not loaded.
				handler.cancel();
			}

			@Override
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request, WebResourceResponse errorResponse) {
				Log.d("onReceivedHttpError",
						String.valueOf(errorResponse.getStatusCode()));

				// Only a 401 marks the login as failed. Other HTTP errors are logged and otherwise
				// ignored.
				if (errorResponse.getStatusCode() == 401) {
					isLoginFail = true;
				}
			}
		});

		login();
	}

}
