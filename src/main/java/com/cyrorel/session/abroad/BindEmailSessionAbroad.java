/*
 * Builds the second step of email binding, with type "2". It sends the address and the validation
 * code the user received to the same address as BindEmailSendSessionAbroad. The current account's
 * aid and account name, the session id, the UUID and the game id go with it.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.util.BillingUtil;

/**
 * 发送绑定邮箱
 */
public class BindEmailSessionAbroad extends BillingAbroadHttpSession {
		public BindEmailSessionAbroad(String email, String validateCode) {
			DataCache abroadCache = DataCache.getInstance();
			
			setAddress(String.format("http://%s/json/passport/information/authemail.post", abroadCache.hostParams.hostAbroad));
			addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
			addBillingPair("account", AccountManager.getCurrentAccount().getAccount());
			addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
			addBillingPair("uuid", BillingUtil.getUUID());
			addBillingPair("gameId",  abroadCache.gameId);
			addBillingPair("type", "2");
			addBillingPair("email", email);
			// Unlike the pairs above, validateCode goes through the three-argument addBillingPair
			// with false.
			addBillingPair("validateCode", validateCode,false);
			buildParamPair();
		}
}
