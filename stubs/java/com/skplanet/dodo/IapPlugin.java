/*
 * Stand-in for ONE store's IapPlugin, answering on the main looper. A payment request is cancelled
 * (onError) unless a test called setNextPurchasePaid(true) first; then the answer is
 * {"method":"purchase","result":{"code":"0000","message":...,"txid":...,"receipt":...,"tid":...,
 * "product_id":...}} with the tid (order) and product_id of the request (a JSON object). A command request
 * (item use) succeeds with {"method":"item_use","result":{"code":"0000","message":...}}.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {

    private static boolean nextPurchasePaid;
    private static int requests;

    /** Test hook: the next payment is paid. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public interface RequestCallback {
        void onError(String identifier, String errorCode, String errorMsg);

        void onResponse(IapResponse response);
    }

    public static IapPlugin getPlugin(Context context, String environment) {
        return new IapPlugin();
    }

    public void exit() {
    }

    private static Bundle answer(String reqId, RequestCallback callback, String method, JSONObject result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result == null) {
                callback.onError(reqId, "cancel", "The user cancelled the payment.");
            } else {
                try {
                    callback.onResponse(new IapResponse(new JSONObject().put("method", method).put("result", result).toString()));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("req.id", reqId);
        return bundle;
    }

    /**
     * Only the tid and product_id fields of the request JSON are read. Without the test hook, the
     * callback's onError reports a cancel.
     */
    public Bundle sendPaymentRequest(String request, RequestCallback callback) {
        String reqId = "standin-req-" + (++requests);
        JSONObject result = null;
        if (nextPurchasePaid) {
            nextPurchasePaid = false;
            try {
                JSONObject params = new JSONObject(request);
                result = new JSONObject().put("code", "0000").put("message", "success")
                        .put("txid", "standin-txid-" + requests).put("receipt", "standin-receipt-" + requests)
                        .put("tid", params.optString("tid")).put("product_id", params.optString("product_id"));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return answer(reqId, callback, "purchase", result);
    }

    /**
     * The command text is ignored here: any command gets the same successful item_use answer,
     * whereas ONE store's plugin acts on the command it is sent.
     */
    public Bundle sendCommandRequest(String command, RequestCallback callback) {
        try {
            return answer("standin-req-" + (++requests), callback, "item_use",
                    new JSONObject().put("code", "0000").put("message", "success"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
