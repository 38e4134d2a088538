/*
 * Stand-in for Google Play services' GoogleAuthUtil: makes the token of the account it is asked for.
 */
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws UserRecoverableAuthException {
        return "google-token-" + accountName;
    }
}
