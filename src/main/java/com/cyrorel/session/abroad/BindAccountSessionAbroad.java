/*
 * Builds a request that binds an alias account to the current account and sets a new password. The
 * old password comes from the stored current account and the new one from the caller, and both are
 * sent as MD5 digests. The static sessionId from BillingSessionHttpApp, the device UUID and the
 * local IP are sent with them.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.util.BillingUtil;

/**
 * 关联账号，修改密码 */
public class BindAccountSessionAbroad extends BillingAbroadHttpSession{

	public BindAccountSessionAbroad(String account, String newPWD) {
		DataCache cache = DataCache.getInstance();
		
		setAddress(String.format("https://%s/v2/json/passport/information/accountbind.post", cache.hostParams.hostAbroad));
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("oldPwd", BillingEncode.MD5(AccountManager.getCurrentAccount().getPwd()));
		addBillingPair("newPwd", BillingEncode.MD5(newPWD));
		addBillingPair("alias", account);
		// sessionId is read when this object is built, so the request carries whatever value is
		// set at that moment.
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		addBillingPair("uuid", BillingUtil.getUUID());
		addBillingPair("clientIP", BillingUtil.getLocalIp());
		buildParamPair();
	}

}
