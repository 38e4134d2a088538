/*
 * Prepares a billing request for the abroad host's amazon purchase consume endpoint from the
 * current account's aid, the caller's receiptId and userId, and the device's local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class AmazonConsumeSession extends BillingAbroadHttpSession {
    public AmazonConsumeSession(String receiptId, String userId) {
        super();
        setAddress(String.format("http://%s/json/payment/amazon/purchase/consume.post", DataCache.getInstance().hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("userId", userId);
        addBillingPair("receiptId", receiptId);
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        // Runs last, after every pair for this request has been added.
        buildParamPair();
    }
}
