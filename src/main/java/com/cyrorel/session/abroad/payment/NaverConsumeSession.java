/*
 * Prepares a consume request for the nstore endpoint from a Purchase, sending its developer
 * payload as the orderId along with its payment sequence, its nonce and the local IP; no account
 * aid is sent.
 */
package com.cyrorel.session.abroad.payment;

import com.naver.android.appstore.iap.Purchase;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class NaverConsumeSession extends BillingAbroadHttpSession {
    public NaverConsumeSession(Purchase purchase) {
        super();
        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/nstore/consume.post", dc.hostParams.hostAbroad));
        addBillingPair("orderId", purchase.getDeveloperPayload());
        addBillingPair("paymentSeq", purchase.getPaymentSeq());
        addBillingPair("nonce", String.valueOf(purchase.getNonce()));
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
