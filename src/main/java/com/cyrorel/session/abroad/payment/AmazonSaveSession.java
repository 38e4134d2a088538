/*
 * Prepares a request to the amazon purchase save endpoint, pairing the order number cached in
 * DataCache.importParams with the caller's receiptId and userId under the current account's aid.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

public class AmazonSaveSession extends BillingAbroadHttpSession {
    public AmazonSaveSession(String receiptId, String userId) {
        super();
        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/amazon/purchase/save.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        // Read from the cache at construction, so the order must already be stored there.
        addBillingPair("orderId", dc.importParams.order);
        addBillingPair("userId", userId);
        addBillingPair("receiptId", receiptId);
        buildParamPair();
    }
}
