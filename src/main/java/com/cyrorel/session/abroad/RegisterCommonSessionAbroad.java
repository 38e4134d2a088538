/*
 * Builds a username-and-password registration on the abroad host. It also provides buildNote,
 * which the other register requests reuse for their note field. The password is sent as an MD5
 * digest along with the local IP, region, game id and ad data.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.util.BillingUtil;

/**
 * 标准用户注册请求 */
public class RegisterCommonSessionAbroad extends BillingAbroadHttpSession{

	public RegisterCommonSessionAbroad(String username, String password, boolean isSuggestUserName) {
		DataCache cache = DataCache.getInstance();
		
		setAddress(String.format("https://%s/v2/json/passport/register.post", cache.hostParams.hostAbroad));
		addBillingPair("issuerId", "1");
		addBillingPair("account", username);
		addBillingPair("password", BillingEncode.MD5(password));
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		addBillingPair("email", "placeholder@mail.example");
		
		// The noverify "1" pair is added only when the username came from a suggestion; otherwise
		// it is left out entirely.
		if (isSuggestUserName)
			addBillingPair("noverify", "1", false);
		
		addBillingPair("regionId", BillingFunction.getRegionId());
		addBillingPair("gameId", cache.gameId, false);
		addBillingPair("adData", cache.importParams.adData, false);
		// buildNote may return null, and that null goes through the false-flag addBillingPair.
		addBillingPair("note", buildNote(),false);
		
		buildParamPair();
	}
	
	/**
	 * Returns null when there are no extra params or they hold no channelId. Otherwise it joins
	 * four fields with '|': for example, channel c1 and app version 2.0 followed by the device id
	 * and provider name give c1|2.0|device|provider.
	 */
	public static String buildNote(){
		DataCache cache = DataCache.getInstance();
		String channelId = null;
		if (cache.importParams.extra != null)
			channelId = cache.importParams.extra.getString("channelId");
		if (channelId == null)
			return null;
		
		StringBuilder sb = new StringBuilder();
		sb.append(channelId).append("|").append(BillingUtil.getAppVersion()).append("|").append(BillingUtil.getDeviceID()).append("|").append(BillingUtil.getProviderName());
		return sb.toString();
	}
	
}
