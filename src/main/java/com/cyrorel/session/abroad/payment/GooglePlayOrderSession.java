/*
 * Prepares a prepurchase request for the googleplay endpoint, sending the app's own package name,
 * the cached productId and server id, the account aid and the local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.BillingUtil;

/**
 * GooglePlay渠道订单
 */
public class GooglePlayOrderSession extends BillingAbroadHttpSession {
    public GooglePlayOrderSession() {
        super();

        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/googleplay/prepurchase.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("packageName", MyEngine.getEngine().getContext().getPackageName());
        addBillingPair("productId", dc.importParams.productId);
        // The server id goes out under the key teamId here, while the card order sessions send it
        // as serverId.
        addBillingPair("teamId", dc.serverId);
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
