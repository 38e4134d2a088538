/*
 * Stand-in for the Naver App Store IAP's NIAPHelper, one stand-in store answering on the main
 * looper. Initializing succeeds; getPurchasesAsync lists the paid purchases not yet consumed, or fails
 * with SIGNATURE_VERIFICATION_ERROR when one's signature does not verify with the given public key. A
 * payment is cancelled unless a test called setNextPurchasePaid(true) first; then it succeeds with a
 * purchase of the product code and developer payload the code passed in. The store's private key is
 * not here, so its signature is 256 zero bytes (Base64), which no RSA key verifies.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class NIAPHelper {

    private static final List<Purchase> unconsumed = new ArrayList<Purchase>();
    private static boolean nextPurchasePaid;
    private static int payments;

    private final String publicKey;
    private boolean initialized;

    /** Test hook: the next payment is paid. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public NIAPHelper(Context context, String publicKey) {
        this.publicKey = publicKey;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void initialize(OnInitializeFinishedListener listener) {
        initialized = true;
        post(listener::onSuccess);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void updateOrInstallAppstore(Activity activity) {
    }

    public void getPurchasesAsync(GetPurchasesListener listener) {
        List<Purchase> purchases = new ArrayList<Purchase>(unconsumed);
        for (Purchase purchase : purchases) {
            if (!verifies(purchase)) {
                post(() -> listener.onFail(NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR));
                return;
            }
        }
        post(() -> listener.onSuccess(purchases));
    }

    private boolean verifies(Purchase purchase) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(purchase.getOriginalPurchaseAsJsonText().getBytes());
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    public void requestPayment(Activity activity, String productCode, String developerPayload, int requestCode,
            RequestPaymentListener listener) {
        if (!nextPurchasePaid) {
            post(listener::onCancel);
            return;
        }
        nextPurchasePaid = false;
        try {
            String paymentSeq = "standin-payment-" + (++payments);
            long nonce = System.nanoTime();
            String json = new JSONObject().put("paymentSeq", paymentSeq).put("productCode", productCode)
                    .put("developerPayload", developerPayload).put("nonce", nonce).toString();
            String signature = Base64.encodeToString(new byte[256], Base64.NO_WRAP);
            Purchase purchase = new Purchase(paymentSeq, developerPayload, nonce, json, signature);
            unconsumed.add(purchase);
            post(() -> listener.onSuccess(purchase));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void consumeAsync(Purchase purchase, ConsumeListener listener) {
        if (unconsumed.remove(purchase)) {
            post(() -> listener.onSuccess(purchase));
        } else {
            post(() -> listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED));
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void terminate() {
        initialized = false;
    }

    public interface OnInitializeFinishedListener {
        void onSuccess();

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface GetPurchasesListener {
        void onSuccess(List<Purchase> purchases);

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface RequestPaymentListener {
        void onSuccess(Purchase purchase);

        void onCancel();

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface ConsumeListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);
    }
}
