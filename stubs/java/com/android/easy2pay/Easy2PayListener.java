/*
 * Stand-in for the Easy2Pay SDK's Easy2PayListener: errors, events and the purchase result.
 */
package com.android.easy2pay;

public interface Easy2PayListener {

    void onError(String ptxid, String accountId, String priceTag, int errorCode, String description);

    void onEvent(String ptxid, String accountId, String priceTag, int eventCode, String description);

    void onPurchaseResult(String ptxid, String accountId, String priceTag, String transactionId, int purchaseCode,
            String description);
}
