/*
 * Posts to the card order create endpoint on the abroad host for the current account and
 * DataCache's serverId. paymentId is fixed at 121, the imported productId goes as cardCode, the
 * count is 1, and the local IP is added.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class YandexOrderSession extends BillingAbroadHttpSession {
    public YandexOrderSession() {
        super();

        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/points/order/card/create.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("serverId", dc.serverId);
        addBillingPair("paymentId", "121");
        addBillingPair("cardCode", dc.importParams.productId);
        // 默认为1
        addBillingPair("number", "1");
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
