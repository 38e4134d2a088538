/*
 * Stand-in for Google Play services' GoogleAuthUtil: makes the token of the account it is asked for,
 * unless a test chose the next request's failure first (nextFailure: a network error, or a
 * UserRecoverableAuthException whose intent is the consent screen).
 */
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    public static Exception nextFailure;

    /**
     * Ignores scope and thread; Play services refuses the main thread.
     */
    public static String getToken(Context context, String accountName, String scope) throws Exception {
        Exception failure = nextFailure;
        nextFailure = null;
        if (failure != null) {
            throw failure;
        }
        return "google-token-" + accountName;
    }
}
