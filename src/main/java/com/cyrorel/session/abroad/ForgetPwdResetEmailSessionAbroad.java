/*
 * Builds the last step of password recovery by email. It sends the account, the emailToken the
 * user received and the new password as an MD5 digest. Unlike the logged-in password change, no
 * old password or session id is sent.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;

/**
 * 通过邮箱验证修改密码 */
public class ForgetPwdResetEmailSessionAbroad extends BillingAbroadHttpSession{

	public ForgetPwdResetEmailSessionAbroad(String account, String emailToken,
			String newPwd) {
		
		DataCache cache = DataCache.getInstance();
		
		setAddress(String.format("https://%s/json/passport/password/resetpwdbyemail.post", cache.hostParams.hostAbroad));
		addBillingPair("account", account);
		addBillingPair("issuerId", "1");
		addBillingPair("emailtoken", emailToken);
		addBillingPair("newpwd", BillingEncode.MD5(newPwd));
		
		buildParamPair();
	}

}
