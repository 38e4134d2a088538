/*
 * Posts a finished Yandex purchase to the consume endpoint on the abroad host. It sends the
 * account aid; the purchase's order id, package name, token and developer payload; the productId
 * from DataCache's importParams; the given access token; and the local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

import org.onepf.oms.appstore.googleUtils.Purchase;

public class YandexConsumeSession extends BillingAbroadHttpSession {

    public YandexConsumeSession(Purchase purchase, String accessToken) {
        super();
        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/yandex/consume.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("orderId", purchase.getOrderId());
        addBillingPair("packageName", purchase.getPackageName());
        addBillingPair("productId", dc.importParams.productId);
        addBillingPair("token", purchase.getToken());
        addBillingPair("developerPayload", purchase.getDeveloperPayload());
        addBillingPair("accessToken", accessToken);
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        // buildParamPair runs after every addBillingPair, so it sees each pair added above.
        buildParamPair();
    }
}
