/*
 * Stand-in for the Facebook SDK's FacebookDialogBase, the share and invite dialogs' common part: show()
 * records the content and answers the registered callback on the main looper with the outcome a test
 * chose through nextOutcome, else success.
 */
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.List;

public abstract class FacebookDialogBase<CONTENT, RESULT> {

    /** Each content shown, in order. */
    public static final List<Object> shown = new ArrayList<Object>();
    /** A test's own choice for the next dialog shown: "cancel" or "error"; null (the default) is success. */
    public static String nextOutcome;

    private final RESULT success;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(RESULT success) {
        this.success = success;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public void show(CONTENT content) {
        shown.add(content);
        String outcome = nextOutcome;
        nextOutcome = null;
        // Answers the callback directly; in the SDK it comes through CallbackManager's activity
        // result.
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("cancel".equals(outcome)) {
                callback.onCancel();
            } else if ("error".equals(outcome)) {
                callback.onError(new FacebookException());
            } else {
                callback.onSuccess(success);
            }
        });
    }
}
