/*
 * Builds a request that reports where the current account registered from. It sends the aid, game
 * id, ad data and the note from RegisterCommonSessionAbroad.buildNote. Here adData and note use
 * the two-argument addBillingPair, even though note may be null.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

public class RegisterFromSessionAbroad extends BillingAbroadHttpSession {

	public RegisterFromSessionAbroad() {
		DataCache cache = DataCache.getInstance();
		
		setAddress(String.format("http://%s/json/passport/registerFrom.post", cache.hostParams.hostAbroad));
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("gameId", cache.gameId);
		addBillingPair("adData", cache.importParams.adData);
		addBillingPair("note", RegisterCommonSessionAbroad.buildNote());
		
		buildParamPair();
	}

}
