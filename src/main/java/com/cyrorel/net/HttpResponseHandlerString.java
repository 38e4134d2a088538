/*
 * Decodes the response body as UTF-8 text; HttpConnect uses it by default.
 */
package com.cyrorel.net;

public class HttpResponseHandlerString implements HttpResponseHandler<String> {

	@Override
	public String handleResponse(byte[] data) throws Exception {
		return new String(data, "utf-8");
	}
}
