/*
 * Builds the random registration request, sending isreg "1" and passwdLength "8" with the local
 * IP, game id, region and the shared note. As in RegisterCommonSessionAbroad, adData and note go
 * through the false-flag addBillingPair.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * 随机用户注册 */
public class RegisterRandomSessionAbroad extends BillingAbroadHttpSession{

	public RegisterRandomSessionAbroad() {
		DataCache cache = DataCache.getInstance();
		
		setAddress(String.format("https://%s/v2/json/passport/register/random.post", cache.hostParams.hostAbroad));
		addBillingPair("issuerId", "1");
		addBillingPair("isreg", "1");
		addBillingPair("passwdLength", "8");
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		addBillingPair("gameId", cache.gameId);
		addBillingPair("regionId", BillingFunction.getRegionId());
		addBillingPair("adData", cache.importParams.adData, false);
		addBillingPair("note",RegisterCommonSessionAbroad.buildNote(),false);
		
		buildParamPair();
	}

}
