/*
 * Prepares a request to the shared card order creation endpoint for one unit of the cached
 * product, choosing the paymentId from an option the caller passes in.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class MyCardOrderSession extends BillingAbroadHttpSession {
    public MyCardOrderSession() {
        // Delegates with option 0, which takes the 114 branch below.
        this(0);
    }

    public MyCardOrderSession(int paymentOption) {
        super();

        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/points/order/card/create.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("serverId", dc.serverId);

        // paymentOption为1时使用渠道1140, 其余使用114
        switch (paymentOption) {
            case 1:
                addBillingPair("paymentId", "1140");
                break;
            case 0:
            // Any other option, such as 2 or -1, also ends up here and sends 114.
            default:
                addBillingPair("paymentId", "114");
                break;
        }

        addBillingPair("cardCode", dc.importParams.productId);
        // 默认为1
        addBillingPair("number", "1");
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
