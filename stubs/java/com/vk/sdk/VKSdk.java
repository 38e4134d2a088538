/*
 * Stand-in for the VK SDK's VKSdk: authorizing signs in the one stand-in user, makes its token and
 * secret, and gives them to the listener's onReceiveNewToken on the main looper. Keeps the token set
 * and the tokens it made, which VK knows.
 */
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class VKSdk {

    public static final String USER_ID = "200000001";
    /** The tokens made here, which VK knows. */
    public static final Set<String> issued = new HashSet<String>();

    private static VKSdkListener listener;
    private static VKAccessToken accessToken;
    private static int logins;

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
    }

    public static void authorize(String[] scope) {
        authorize(scope, false, false);
    }

    /**
     * Signs in at once with no login screen, unlike VK, which opens one.
     */
    public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
        VKAccessToken token = new VKAccessToken();
        token.userId = USER_ID;
        token.accessToken = "vk-token-" + USER_ID + "-" + (++logins);
        token.secret = "vk-secret-" + USER_ID + "-" + logins;
        issued.add(token.accessToken);
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveNewToken(token));
    }

    public static void setAccessToken(VKAccessToken token, boolean renew) {
        accessToken = token;
    }

    public static VKAccessToken getAccessToken() {
        return accessToken;
    }
}
