/*
 * Prepares a request to the card order validate-and-create endpoint, sending the cached product id
 * and, unlike the plain card create sessions, its currency and price.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class MolOrderSession extends BillingAbroadHttpSession {
    public MolOrderSession() {
        super();

        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/points/order/card/validate/create.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("serverId", dc.serverId);
        addBillingPair("paymentId", "112");
        addBillingPair("cardCode", dc.importParams.productId);
        // Product id, currency and price are all read from importParams at construction, so they
        // must describe the same product.
        addBillingPair("currency", dc.importParams.productCurrency);
        addBillingPair("amount", dc.importParams.productPrice);
        // 默认为1
        addBillingPair("number", "1");
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
