/*
 * Prepares a prepurchase request for the mycard endpoint keyed by the cached order number. It is
 * paired with a Response that extracts AuthCode from the reply only when the response code is 1.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.util.BillingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardPrePurchaseSession extends BillingAbroadHttpSession {
    public MyCardPrePurchaseSession() {
        super();

        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/mycard/prepurchase.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("orderNo", dc.importParams.order);
        addBillingPair("paymentType", "");
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }

    public static class Response extends AbstractBaseResponse {
        private String authCode;

        public Response(String jsonStr) {
            setResponseJson(jsonStr);
            try {
                // getCode reads what setResponseJson just stored, so that call must come first;
                // for any other code, such as 0, authCode stays null.
                if (getCode() == 1) {
                    JSONObject json = new JSONObject(jsonStr);
                    // This key is capitalised, unlike the lowercase keys the other responses read.
                    if (json.has("AuthCode")) {
                        authCode = json.getString("AuthCode");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getAuthCode() {
            return authCode;
        }
    }
}
