/*
 * Adds errorMsg, read from the parsed body; it is empty when absent.
 */
package com.cyrorel.session.response;

public class ModifyPwdResponse extends AbstractBaseResponse {
	public ModifyPwdResponse(String json) {
		setResponseJson(json);
	}

	public String getErrorMsg() {
		return json.optString("errorMsg");
	}
}
