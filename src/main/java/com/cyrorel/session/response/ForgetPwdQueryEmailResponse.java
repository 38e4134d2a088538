/*
 * Adds emailBound and email; a missing emailBound reads false and a missing email reads as an
 * empty string.
 */
package com.cyrorel.session.response;

public class ForgetPwdQueryEmailResponse extends AbstractBaseResponse {
	public ForgetPwdQueryEmailResponse(String json) {
		setResponseJson(json);
	}

	public boolean isBind() {
		return json.optBoolean("emailBound");
	}

	public String getEmail() {
		return json.optString("email");
	}
}
