/*
 * Builds the request that asks the abroad host to mail a password-reset token for an account; that
 * token is what ForgetPwdResetEmailSessionAbroad later sends.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * 发送重置密码邮件 */
public class ForgetPwdSendEmailSessionAbroad extends BillingAbroadHttpSession{

	public ForgetPwdSendEmailSessionAbroad(String account) {
		DataCache cache = DataCache.getInstance();
		
		setAddress(String.format("http://%s/json/passport/password/sendemailtoken.post",cache.hostParams.hostAbroad));
		addBillingPair("account", account);
		addBillingPair("issuerId", "1");
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		// Same rule as the email binding request: Chinese sends the full locale, other languages
		// send only the language code, and a null locale sends nothing.
		if(cache.locale != null){
			if(cache.locale.getLanguage().equalsIgnoreCase("zh")){
				addBillingPair("languageType", cache.locale.toString());
			}else{
				addBillingPair("languageType", cache.locale.getLanguage());
			}
		}
		buildParamPair();
	}

}
