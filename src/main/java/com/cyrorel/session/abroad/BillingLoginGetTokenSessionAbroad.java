/*
 * Builds a request that asks the abroad host for a login token for the current account, sending
 * its aid and the current time in milliseconds. Response parses the JSON reply and holds the token
 * that came back.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆（获取token）session
 */
public class BillingLoginGetTokenSessionAbroad extends BillingAbroadHttpSession {
	public BillingLoginGetTokenSessionAbroad() {
		DataCache cache = DataCache.getInstance();

		String host = cache.hostParams.hostAbroad;

		setAddress(String.format("http://%s/passport/login/token.post", host));

		String aid = AccountManager.getCurrentAccount().getAid();
		addBillingPair("aid", aid);
		addBillingPair("timeMillis", String.valueOf(System.currentTimeMillis()));

		buildParamPair();
	}

	public static class Response extends AbstractBaseResponse {

		private String token = null;

		/**
		 * The raw JSON is stored first, so it is kept even if parsing fails. A reply without a
		 * "token" key, or one that is not valid JSON, leaves token null; the parse error is
		 * printed, not thrown.
		 */
		public Response(String json) {
			setResponseJson(json);
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.has("token")) {
					token = obj.getString("token");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getToken() {
			return token;
		}
	}
}
