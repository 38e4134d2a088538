/*
 * Stand-in for the Naver App Store IAP's Purchase: a paid product, with the developer payload it was
 * bought with, its payment sequence, nonce, and the store's signature over its JSON text.
 */
package com.naver.android.appstore.iap;

public class Purchase {

    private final String paymentSeq;
    private final String developerPayload;
    private final long nonce;
    private final String json;
    private final String signature;

    public Purchase(String paymentSeq, String developerPayload, long nonce, String json, String signature) {
        this.paymentSeq = paymentSeq;
        this.developerPayload = developerPayload;
        this.nonce = nonce;
        this.json = json;
        this.signature = signature;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getNonce() {
        return nonce;
    }

    public String getOriginalPurchaseAsJsonText() {
        return json;
    }

    public String getSignature() {
        return signature;
    }
}
