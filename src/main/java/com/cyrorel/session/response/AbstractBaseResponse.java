package com.cyrorel.session.response;

import org.json.JSONObject;

/**
 * A JSON reply of the billing server.
 * Keys read here, in every reply: "code" (int, 1 = ok) and "message" (string).
 * Keys read by the subclasses:
 * BillingLoginResponse "sessionId"; CreateOrderResponseAbroad "orderNo";
 * ForgetPwdQueryEmailResponse and UserInfoResponse "emailBound" (boolean), "email";
 * ModifyPwdResponse "errorMsg"; RegisterRandomResponse "account", "pwd", "aid";
 * RegisterSquenceResponse "account"; SnailCoinQuerySession.Response "points" (decimal string).
 */
public abstract class AbstractBaseResponse {
	private int code;
	private String message;
	protected JSONObject json;

	/**
	 * Parses code and message at once; a body that is not JSON leaves code 0.
	 */
	protected void setResponseJson(String responseJson) {
		try {
			json = new JSONObject(responseJson);
			// optInt gives 0 for a missing or non-numeric "code", so such a reply never counts as
			// ok (1).
			code = json.optInt("code");
			message = json.optString("message");
		} catch (Exception e) {
			// An empty object keeps the subclass getters working, returning "" or false instead of
			// throwing; message stays null here.
			json = new JSONObject();
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
