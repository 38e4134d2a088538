/*
 * Reads whether an e-mail is bound, and the e-mail itself; if absent, returns false or "".
 */
package com.cyrorel.session.response;

public class UserInfoResponse extends AbstractBaseResponse {
	public UserInfoResponse(String json) {
		setResponseJson(json);
	}

	public boolean isEmailBound() {
		return json.optBoolean("emailBound");
	}

	public String getEmail() {
		return json.optString("email");
	}
}
