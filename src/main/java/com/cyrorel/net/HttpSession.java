/*
 * Carries one request's address, method, headers, params and response handler into HttpConnect.
 * HttpConnect writes the response code, headers and data back into the same object. Each header,
 * param and response-header list stays null until its first add, and pairs with a null name or
 * value are skipped. Because of this, callers must check for null before iterating. Each instance
 * gets its own random UUID, which equals() compares.
 */
package com.cyrorel.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HttpSession {
	/**
	 * Generated once per instance, so a session equals only itself.
	 */
	private final String sessionId = UUID.randomUUID().toString();
	private String address;
	private List<HttpPair> requestHeaders;
	private List<HttpPair> requestParams;
	private List<HttpPair> responseHeaders;
	private int responseCode;
	private Object responseData;
	private HttpMethod httpMethod;
	private HttpResponseHandler<?> responseHandler;

	public void addHeader(String name, String value) {
		if (name != null && value != null) {
			if (requestHeaders == null) {
				requestHeaders = new ArrayList<HttpPair>();
			}
			HttpPair pair = new HttpPair(name, value);
			requestHeaders.add(pair);
		}
	}

	public void addParam(String name, String value) {
		if (name != null && value != null) {
			if (requestParams == null) {
				requestParams = new ArrayList<HttpPair>();
			}
			HttpPair pair = new HttpPair(name, value);
			requestParams.add(pair);
		}
	}

	/**
	 * A response header with several values arrives as a single comma-joined value, and the list
	 * keeps the order in which HttpConnect reads the header map.
	 */
	public void addResponseHeaders(String name, String value) {
		if (name != null && value != null) {
			if (responseHeaders == null) {
				responseHeaders = new ArrayList<HttpPair>();
			}
			HttpPair pair = new HttpPair(name, value);
			responseHeaders.add(pair);
		}
	}

	/**
	 * Fills in a method only if none was set: POST when at least one param was added, otherwise
	 * GET. An explicitly set method is always kept.
	 */
	public void defaultHttpMethod() {
		if (getHttpMethod() == null) {
			if (getRequestParams() != null) {
				setHttpMethod(HttpMethod.POST);
			} else {
				setHttpMethod(HttpMethod.GET);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof HttpSession) {
			HttpSession session = (HttpSession) o;
			if (this.getSessionId().equals(session.getSessionId())) {
				return true;
			}
		}
		return false;
	}

	public String getAddress() {
		return address;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public List<HttpPair> getRequestHeaders() {
		return requestHeaders;
	}

	public List<HttpPair> getRequestParams() {
		return requestParams;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public Object getResponseData() {
		return responseData;
	}

	public HttpResponseHandler<?> getResponseHandler() {
		return responseHandler;
	}

	public List<HttpPair> getResponseHeaders() {
		return responseHeaders;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}

	public void setResponseHandler(HttpResponseHandler<?> responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * HttpConnect opens a connection only for GET and POST.
	 */
	public enum HttpMethod {
		GET, POST, @Deprecated HEAD, @Deprecated OPTIONS, @Deprecated PUT, @Deprecated DELETE, @Deprecated TARCE
	}

}
