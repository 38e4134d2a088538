/*
 * Builds the account-and-password login request for the abroad host. The password is sent as its
 * MD5 digest from BillingEncode, together with the device UUID and a fixed issuerId of "1".
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.util.BillingUtil;

/**
 * "登陆" session
 */
public class BillingLoginSessionAbroad extends BillingAbroadHttpSession {
	public BillingLoginSessionAbroad(String account, String pass) {
		DataCache cache = DataCache.getInstance();
		String host = cache.hostParams.hostAbroad;

		setAddress(String.format("https://%s/v2/passport/session/login.post", host));
		addBillingPair("issuerId", "1");
		addBillingPair("account", account);
		addBillingPair("password", BillingEncode.MD5(pass));
		addBillingPair("uuid", BillingUtil.getUUID());
		
		// buildParamPair runs after every pair is added, so all of them are part of what it
		// builds.
		buildParamPair();
	}
}
