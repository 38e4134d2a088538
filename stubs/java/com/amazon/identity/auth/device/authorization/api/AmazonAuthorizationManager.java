/*
 * Stand-in for Login with Amazon's AmazonAuthorizationManager: authorizing signs in the one stand-in
 * user; its profile (e-mail, user id) and a token made for it follow. Answers come on the main looper.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.shared.APIListener;

public class AmazonAuthorizationManager {

    public static final String USER_ID = "amzn1.account.STANDIN0001";
    public static final String EMAIL = "standin.user@amazon.example";

    private static int tokens;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public AmazonAuthorizationManager(Context context, Bundle options) {
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
        // Succeeds at once with an empty bundle; onCancel and onError are never called, unlike
        // Login with Amazon.
        handler.post(() -> listener.onSuccess(new Bundle()));
    }

    public void getProfile(APIListener listener) {
        Bundle profile = new Bundle();
        profile.putString(AuthzConstants.PROFILE_KEY.EMAIL.val, EMAIL);
        profile.putString(AuthzConstants.PROFILE_KEY.USER_ID.val, USER_ID);
        Bundle response = new Bundle();
        response.putBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val, profile);
        handler.post(() -> listener.onSuccess(response));
    }

    public void getToken(String[] scopes, APIListener listener) {
        Bundle response = new Bundle();
        response.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, "amazon-token-" + USER_ID + "-" + (++tokens));
        handler.post(() -> listener.onSuccess(response));
    }
}
