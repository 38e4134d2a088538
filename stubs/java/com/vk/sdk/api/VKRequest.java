/*
 * Stand-in for the VK SDK's VKRequest (users.get only): answers for the signed-in stand-in user
 * (id, first_name, last_name, sex) on the main looper, or an error for a token VKSdk did not make
 * (revoked); keeps registered requests by key.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class VKRequest {

    public static final String FIRST_NAME = "User";
    public static final String LAST_NAME = "Standin";

    private static final Map<Long, VKRequest> registered = new HashMap<Long, VKRequest>();
    private static long lastKey;

    public boolean secure;
    public boolean useSystemLanguage;

    private final VKParameters parameters;
    private long key;

    VKRequest(VKParameters parameters) {
        this.parameters = parameters;
    }

    public long registerObject() {
        key = ++lastKey;
        registered.put(key, this);
        return key;
    }

    public static VKRequest getRegisteredRequest(long key) {
        return registered.get(key);
    }

    public void unregisterObject() {
        registered.remove(key);
    }

    /**
     * Unlike the VK SDK, which sends the request to the VK API over the network, nothing leaves
     * the device here, and the secure and useSystemLanguage flags are never read.
     */
    public void executeWithListener(VKRequestListener listener) {
        if (!VKSdk.issued.contains(VKSdk.getAccessToken().accessToken)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(new VKError()));
            return;
        }
        VKResponse response = new VKResponse();
        try {
            JSONObject user = new JSONObject();
            user.put("id", Long.parseLong(VKSdk.getAccessToken().userId));
            for (String field : String.valueOf(parameters.get("fields")).split(",")) {
                if (field.equals("first_name")) user.put("first_name", FIRST_NAME);
                if (field.equals("last_name")) user.put("last_name", LAST_NAME);
                if (field.equals("sex")) user.put("sex", 0);
            }
            response.json = new JSONObject().put("response", new JSONArray().put(user));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
    }

    public enum VKProgressType {
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }
}
