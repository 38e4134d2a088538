/*
 * Stand-in for the Facebook SDK's GraphRequest: answers "me" for the signed-in stand-in user with the
 * fields asked for (id, name, token_for_business), on the main looper; a token that LoginManager did
 * not issue (expired) gets a response with no JSON object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public static final String USER_NAME = "Stand-in User";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, Object httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.parameters = parameters;
        this.callback = callback;
    }

    public void executeAsync() {
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                if (field.equals("id")) me.put("id", accessToken.getUserId());
                if (field.equals("name")) me.put("name", USER_NAME);
                if (field.equals("token_for_business")) me.put("token_for_business", "business-" + accessToken.getUserId());
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        boolean valid = LoginManager.issued.contains(accessToken.getToken());
        // An unissued token gets a null JSON object and no error; the SDK's response would carry a
        // request error.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(valid ? me : null)));
    }
}
