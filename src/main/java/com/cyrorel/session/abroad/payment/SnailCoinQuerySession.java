/*
 * Builds a GET to the snail coin query on the abroad host, sending the current account's aid as
 * the aid param. Response reads the balance from the JSON body.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询蜗牛币余额
 */
public class SnailCoinQuerySession extends HttpSession {
    public SnailCoinQuerySession() {
        super();
        String snailcoinHost = DataCache.getInstance().hostParams.hostAbroad;
        setAddress(String.format("http://%s/api/snailcoins/query", snailcoinHost));
        setHttpMethod(HttpMethod.GET);
        // A current account must exist when this session is built, because its aid is read here.
        addParam("aid", AccountManager.getCurrentAccount().getAid());
    }

    public static class Response extends AbstractBaseResponse {
        private String points;

        public Response(String jsonStr) {
            setResponseJson(jsonStr);
            try {
                JSONObject json = new JSONObject(jsonStr);
                // points stays null when the key is missing or the body is not JSON;
                // setResponseJson has already set code and message by then.
                if (json.has("points")) {
                    points = json.getString("points");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getPoints() {
            return points;
        }
    }
}
