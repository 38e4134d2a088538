/*
 * Prepares a request to the points order create endpoint, not the card one, sending only the
 * account aid, server id, paymentId 124 and the local IP, with no product or quantity.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class SnailCoinOrderSession extends BillingAbroadHttpSession {
    public SnailCoinOrderSession() {
        super();

        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/points/order/create.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("serverId", dc.serverId);
        addBillingPair("paymentId", "124");
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
