/*
 * Stand-in for the Easy2Pay carrier-billing SDK, answering on the main looper. A purchase ends with
 * the event 201 (the user cancelled the charge) unless a test called setNextPurchasePaid(true) first;
 * then with a purchase result for the ptxid (order), user and price id the code passed in.
 */
package com.android.easy2pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Easy2Pay {

    public enum Language {
        EN
    }

    private static boolean nextPurchasePaid;
    private static int transactions;

    private Easy2PayListener listener;

    /** Test hook: the next purchase is paid. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public Easy2Pay(Context context, String partnerId, String secretKey, int timeout, boolean showDialog,
            String mcc, String mnc, Language language) {
    }

    public void setEasy2PayListener(Easy2PayListener listener) {
        this.listener = listener;
    }

    public void purchase(String ptxid, String userId, String priceId) {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        String transactionId = "standin-e2p-" + (++transactions);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                listener.onPurchaseResult(ptxid, userId, priceId, transactionId, 0, "charged");
            } else {
                listener.onEvent(ptxid, userId, priceId, 201, "the user cancelled the charge");
            }
        });
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }
}
