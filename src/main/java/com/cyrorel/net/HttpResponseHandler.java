/*
 * Converts a raw response body into a typed value stored on the session.
 */
package com.cyrorel.net;

public interface HttpResponseHandler<T> {

	public T handleResponse(byte[] data) throws Exception;
}
