/*
 * Builds a request to the getSequence path on the abroad host that carries only issuerId "1", with
 * no account or session data.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

/**
 * 获取用户注册初始申请 */
public class RegisterSquenceSessionAbroad extends BillingAbroadHttpSession{

	public RegisterSquenceSessionAbroad() {
		DataCache cache = DataCache.getInstance();
		
		setAddress(String.format("http://%s/v2/json/passport/register/getSequence.post", cache.hostParams.hostAbroad));
		addBillingPair("issuerId", "1");
		
		buildParamPair();
	}

}
