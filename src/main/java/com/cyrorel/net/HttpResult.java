/*
 * Wraps the session that was run, together with the outcome. isSuccess stays true until
 * setHttpError sets it to false and records the error kind. setExtra attaches extra values, such
 * as the response code for RESPONSE_ERROR. Both setters return this so that calls can be chained.
 */
package com.cyrorel.net;

public class HttpResult {
	private Object[] extra;

	private HttpError httpError;
	private HttpSession httpSession;
	private boolean isSuccess = true;

	public HttpResult(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	public Object[] getExtra() {
		return extra;
	}

	public HttpError getHttpError() {
		return httpError;
	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	protected HttpResult setExtra(Object... extra) {
		this.extra = extra;
		return this;
	}

	protected HttpResult setHttpError(HttpError httpError) {
		this.isSuccess = false;
		this.httpError = httpError;
		return this;
	}

	public enum HttpError {
		CANCEL, CONNECT_FAILED, CONNECT_TIME_OUT, RESPONSE_ERROR, ERROR, OUT_OF_MEMORY
	}

}
