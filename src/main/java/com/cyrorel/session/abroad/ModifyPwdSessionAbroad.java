/*
 * Builds a logged-in password change for the current account. The caller's old and new passwords
 * are both sent as MD5 digests, with the aid and account name from AccountManager, the shared
 * session id, the local IP and the device UUID. Unlike BindAccountSessionAbroad, the old password
 * comes from the caller, not from the stored account.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.util.BillingUtil;

/**
 * 修改密码请求
 */
public class ModifyPwdSessionAbroad extends BillingAbroadHttpSession {

	public ModifyPwdSessionAbroad(String oldPwd, String newPwd) {
		DataCache abroadCache = DataCache.getInstance();

		setAddress(String.format("https://%s/json/passport/password/updatePwd.post", abroadCache.hostParams.hostAbroad));

		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("account", AccountManager.getCurrentAccount().getAccount());
		addBillingPair("oldPwd", BillingEncode.MD5(oldPwd));
		addBillingPair("newPwd", BillingEncode.MD5(newPwd));
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		addBillingPair("clientIP", BillingUtil.getLocalIp());
		addBillingPair("uuid", BillingUtil.getUUID());
		
		buildParamPair();
	}
}
