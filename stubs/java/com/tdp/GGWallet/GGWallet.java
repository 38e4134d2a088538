/*
 * Stand-in for the GoodGames wallet SDK's GGWallet, answering on the main looper. A coin payment
 * fails (the user cancelled) unless a test called setNextPurchasePaid(true) first; then it succeeds
 * with {"data":{"transaction_id":...,"order_id":...,"product_name":...,"price":...}} for the order,
 * product and price the code passed in.
 */
package com.tdp.GGWallet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tdp.callbackGG.CallbackGGCoinListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GGWallet {

    private static boolean nextPurchasePaid;
    private static int transactions;

    private CallbackGGCoinListener listener;

    /** Test hook: the next payment is paid. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public GGWallet(Context context) {
    }

    public void setCallBackGoodGamesCoin(CallbackGGCoinListener listener) {
        this.listener = listener;
    }

    public void payByGoodGamesCoin(String productName, double price, String customerId, String orderId, Object extra)
            throws JSONException {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        String result = new JSONObject().put("data", new JSONObject().put("transaction_id", "standin-gg-" + (++transactions))
                .put("order_id", orderId).put("product_name", productName).put("price", price)).toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                listener.SuccessPaybyGoodGamesCoin(result);
            } else {
                listener.FailurePaybyGoodGamesCoin("The user cancelled the payment.");
            }
        });
    }
}
