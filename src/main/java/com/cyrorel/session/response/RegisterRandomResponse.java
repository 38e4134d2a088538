/*
 * Adds the account, pwd and aid returned by a random register; each is an empty string when
 * absent.
 */
package com.cyrorel.session.response;

public class RegisterRandomResponse extends AbstractBaseResponse {
	public RegisterRandomResponse(String json) {
		setResponseJson(json);
	}

	public String getAccount() {
		return json.optString("account");
	}

	public String getPwd() {
		return json.optString("pwd");
	}

	public String getAid() {
		return json.optString("aid");
	}
}
