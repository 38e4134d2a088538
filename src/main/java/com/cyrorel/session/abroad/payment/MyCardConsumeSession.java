/*
 * Prepares a consume request for the mycard endpoint that needs only the account aid, the cached
 * order number and the local IP, so the order must be in DataCache before construction.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class MyCardConsumeSession extends BillingAbroadHttpSession {
    public MyCardConsumeSession() {
        super();
        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/mycard/consume.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("orderNo", dc.importParams.order);
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
