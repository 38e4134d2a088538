/*
 * Stand-in for the Facebook SDK's LoginManager: a login signs in the one stand-in user, makes its
 * token, makes it the current AccessToken and answers the registered callback with success on the
 * main looper.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    public static final String USER_ID = "100000000000001";
    /** The tokens made here, which the Graph API knows. */
    public static final Set<String> issued = new HashSet<String>();

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private int logins;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The CallbackManager is ignored here; in the Facebook SDK the result reaches this callback
     * only through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = new AccessToken("fb-token-" + USER_ID + "-" + (++logins), USER_ID);
        issued.add(token.getToken());
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
