/*
 * Prepares a GET request asking the abroad host's pay password check endpoint about the current
 * account, and pairs it with a Response that exposes the server's has flag. Unlike the billing
 * sessions, it extends HttpSession and adds its aid through addParam directly, with no
 * buildParamPair step.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SnailCoinCheckPwdSession extends HttpSession {
    public SnailCoinCheckPwdSession() {
        super();
        String snailcoinHost = DataCache.getInstance().hostParams.hostAbroad;
        setAddress(String.format("http://%s/api/snailcoins/paypasswd/check", snailcoinHost));
        setHttpMethod(HttpMethod.GET);
        addParam("aid", AccountManager.getCurrentAccount().getAid());
    }

    public static class Response extends AbstractBaseResponse {
        private boolean has;

        public Response(String jsonStr) {
            setResponseJson(jsonStr);
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.has("has")) {
                    has = json.getBoolean("has");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public boolean isHadPwd() {
            return has;
        }
    }
}
