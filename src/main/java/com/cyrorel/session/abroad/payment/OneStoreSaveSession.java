/*
 * Prepares a verify request for the onestore endpoint from the caller's appId, txId and signData,
 * sent under the lowercase keys appid, txid and signdata.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

public class OneStoreSaveSession extends BillingAbroadHttpSession {
    public OneStoreSaveSession(String appId, String txId, String signData) {
        super();
        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/onestore/verify.post", dc.hostParams.hostAbroad));
        addBillingPair("appid", appId);
        addBillingPair("txid", txId);
        addBillingPair("signdata", signData);
        buildParamPair();
    }
}
