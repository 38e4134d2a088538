/*
 * Prepares a consume request for the onestore endpoint built entirely from caller arguments,
 * without the account aid or local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

public class OneStoreConsumeSession extends BillingAbroadHttpSession {
    public OneStoreConsumeSession(String appid, String orderId, String txId, String signData) {
        super();
        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/onestore/consume.post", dc.hostParams.hostAbroad));
        // OneStoreSaveSession sends the other three keys but not this orderId.
        addBillingPair("orderId", orderId);
        addBillingPair("appid", appid);
        addBillingPair("txid", txId);
        addBillingPair("signdata", signData);
        buildParamPair();
    }
}
