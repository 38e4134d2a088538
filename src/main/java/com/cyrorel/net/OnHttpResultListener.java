package com.cyrorel.net;

/**
 * Receives the single HttpResult for a request on the main thread.
 */
public interface OnHttpResultListener {
	public void onHttpResult(HttpResult httpSessionResult);
}
