/*
 * Prepares a snailcoin create request for one unit of the cached item, described by the cached
 * order number, product id and product name. It is paired with a Response that pulls a txid from
 * the reply.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SnailCoinCreateSession extends BillingAbroadHttpSession {
    public SnailCoinCreateSession() {
        super();

        DataCache dc = DataCache.getInstance();
        setAddress(String.format("http://%s/json/payment/snailcoin/create.post", dc.hostParams.hostAbroad));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("orderNo", dc.importParams.order);
        addBillingPair("itemCode", dc.importParams.productId);
        addBillingPair("itemName", dc.importParams.productName);
        // Quantity is fixed at one and sent as a string; no client IP is included.
        addBillingPair("quantity", "1");
        buildParamPair();
    }

    public static class Response extends AbstractBaseResponse {
        private String txid;

        public Response(String jsonStr) {
            setResponseJson(jsonStr);
            try {
                JSONObject json = new JSONObject(jsonStr);
                // When the key is absent or parsing fails, getTxid returns null.
                if (json.has("txid")) {
                    txid = json.getString("txid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getTxid() {
            return txid;
        }
    }
}
