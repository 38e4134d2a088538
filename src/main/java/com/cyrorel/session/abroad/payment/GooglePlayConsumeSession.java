/*
 * Prepares a consume request for the googleplay endpoint from a completed Purchase, sending its
 * order id, package name, token and developer payload, plus the cached productId, the account aid
 * and the local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class GooglePlayConsumeSession extends BillingAbroadHttpSession {

    public GooglePlayConsumeSession(Purchase purchase) {
        super();
        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/googleplay/consume.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("orderId", purchase.getOrderId());
        addBillingPair("packageName", purchase.getPackageName());
        // The product id comes from DataCache, not from the Purchase, so the cache must still hold
        // the product that was bought.
        addBillingPair("productId", dc.importParams.productId);
        addBillingPair("token", purchase.getToken());
        addBillingPair("developerPayload", purchase.getDeveloperPayload());
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
