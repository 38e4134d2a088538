/*
 * Builds the first step of password recovery: given only an account name, it asks the abroad host
 * for the email linked to it. A fixed issuerId "1" and the local IP are sent with it, and nothing
 * is read from AccountManager.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * 以账号查邮箱地址 */
public class ForgetPwdQueryEmailSessionAbroad extends BillingAbroadHttpSession{

	public ForgetPwdQueryEmailSessionAbroad(String account) {
		DataCache cache = DataCache.getInstance();
		
		setAddress(String.format("http://%s/json/passport/queryemail.post", cache.hostParams.hostAbroad));
		addBillingPair("account", account);
		addBillingPair("issuerId", "1");
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		
		buildParamPair();
	}

}
