/*
 * Stand-in for the MOL payment SDK's MOLPayment, answering on the main looper. A wallet or carrier
 * payment answers with the Bundle it was given plus "result": "A10000" (paid) only if a test called
 * setNextPurchasePaid(true) first, else "cancelled".
 */
package com.mol.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class MOLPayment {

    private static boolean nextPurchasePaid;

    /** Test hook: the next payment is paid. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public static void setTestMode(boolean testMode) {
    }

    public MOLPayment(Context context, String secretKey, String appCode) {
    }

    private static void pay(Bundle request, PaymentListener listener) {
        Bundle result = new Bundle(request);
        result.putString("result", nextPurchasePaid ? "A10000" : "cancelled");
        nextPurchasePaid = false;
        new Handler(Looper.getMainLooper()).post(() -> listener.onBack(0, result));
    }

    public void walletPay(Context context, Bundle request, PaymentListener listener) {
        pay(request, listener);
    }

    public void carrierBilling(Context context, Bundle request, PaymentListener listener) {
        pay(request, listener);
    }
}
