/*
 * Stand-in for Amazon In-App Purchasing's PurchasingService, answering the registered listener on the
 * main looper for one stand-in Appstore user. A purchase is not paid (FAILED, as when the user
 * cancels) unless a test called setNextPurchasePaid(true) first; then it succeeds with a receipt for
 * the SKU asked for, which stays among the purchase updates until its fulfillment is notified.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PurchasingService {

    public static final UserData USER = new UserData("standin-appstore-user", "US");

    private static final List<Receipt> unfulfilled = new ArrayList<Receipt>();
    private static PurchasingListener listener;
    private static boolean nextPurchasePaid;
    private static int receipts;

    /** Test hook: the next purchase is paid. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getProductData(Set<String> skus) {
        // Answers with no unavailable SKUs and no product data, whatever SKUs are asked for, where
        // Amazon's returns data for each SKU.
        post(() -> listener.onProductDataResponse(
                new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, new HashSet<String>())));
    }

    public static void getUserData() {
        post(() -> listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, USER)));
    }

    public static void getPurchaseUpdates(boolean reset) {
        List<Receipt> pending = new ArrayList<Receipt>(unfulfilled);
        post(() -> listener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, pending)));
    }

    /**
     * Never answers ALREADY_PURCHASED or INVALID_SKU, where Amazon's can.
     */
    public static void purchase(String sku) {
        PurchaseResponse response;
        if (nextPurchasePaid) {
            nextPurchasePaid = false;
            Receipt receipt = new Receipt("standin-receipt-" + (++receipts), sku, new Date());
            unfulfilled.add(receipt);
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, USER, receipt);
        } else {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, USER, null);
        }
        post(() -> listener.onPurchaseResponse(response));
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        unfulfilled.removeIf(receipt -> receipt.getReceiptId().equals(receiptId));
    }
}
