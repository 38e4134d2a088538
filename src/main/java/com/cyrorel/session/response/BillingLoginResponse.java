/*
 * Adds sessionId; optString gives an empty string when the key is missing.
 */
package com.cyrorel.session.response;

public class BillingLoginResponse extends AbstractBaseResponse {
	public BillingLoginResponse(String json) {
		setResponseJson(json);
	}

	public String getSessionId() {
		return json.optString("sessionId");
	}
}
