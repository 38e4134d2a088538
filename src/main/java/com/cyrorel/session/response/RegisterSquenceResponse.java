/*
 * Reads the "account" field of a register response; if absent, returns "".
 */
package com.cyrorel.session.response;

public class RegisterSquenceResponse extends AbstractBaseResponse {
	public RegisterSquenceResponse(String json) {
		setResponseJson(json);
	}

	public String getAccount() {
		return json.optString("account");
	}
}
