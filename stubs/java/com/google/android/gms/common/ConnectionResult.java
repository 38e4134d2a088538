/*
 * Stand-in for Google Play services' ConnectionResult. Its resolution is the account picker, in
 * which the person picks the stand-in user: the account is chosen and the activity gets RESULT_OK
 * on the request code, on the main looper.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.Method;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Only SIGN_IN_REQUIRED has a resolution here; Play services decides by whether a pending
     * intent came with the result.
     */
    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        new Handler(Looper.getMainLooper()).post(() -> {
            GoogleApiClient.chosenAccount = GoogleApiClient.STAND_IN_ACCOUNT;
            try {
                // What the system does when the picker returns: the activity's own onActivityResult.
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
