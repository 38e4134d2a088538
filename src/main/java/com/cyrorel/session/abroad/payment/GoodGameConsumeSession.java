/*
 * Prepares a consume request for the gg payment endpoint that links the cached order number to the
 * caller's paymentOrderNo, with the payment type fixed to GGCOIN. It is paired with a Response
 * type that reads an optional msg from the server's JSON reply.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.util.BillingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodGameConsumeSession extends BillingAbroadHttpSession {
    public GoodGameConsumeSession(String paymentOrderNo) {
        super();
        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/gg/consume.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("orderNo", dc.importParams.order);
        addBillingPair("paymentOrderNo", paymentOrderNo);
        addBillingPair("paymentType", "GGCOIN");
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }

    /**
     * Wraps the raw reply; setResponseJson receives the whole string before msg is parsed out on
     * its own.
     */
    public static class Response extends AbstractBaseResponse {
        private String msg;

        public Response(String jsonStr) {
            setResponseJson(jsonStr);
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.has("msg")) {
                    msg = json.getString("msg");
                }
            } catch (JSONException e) {
                // Malformed JSON or an unreadable msg value ends up here, leaving msg null instead
                // of failing construction.
                e.printStackTrace();
            }
        }

        public String getMsg() {
            return msg;
        }
    }
}
