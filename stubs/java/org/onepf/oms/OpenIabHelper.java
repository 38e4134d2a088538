/*
 * Stand-in for OpenIAB's OpenIabHelper, one stand-in store answering on the main looper. Setup and
 * inventory queries succeed; the inventory holds the paid purchases not yet consumed. A purchase is
 * not paid (-1005, user cancelled) unless a test called setNextPurchasePaid(true) first; then it
 * succeeds with a purchase of the SKU and developer payload the code passed in.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import java.util.HashMap;
import java.util.Map;

public class OpenIabHelper {

    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private static boolean nextPurchasePaid;
    private static int orders;

    /** Test hook: the next purchase is paid. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public OpenIabHelper(Context context, Options options) {
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
    }

    public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory(new HashMap<String, Purchase>(owned));
        post(() -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory));
    }

    /**
     * Answers with no store screen, unlike OpenIAB, which starts the store's purchase activity.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            IabHelper.OnIabPurchaseFinishedListener listener, String developerPayload) {
        if (!nextPurchasePaid) {
            post(() -> listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null));
            return;
        }
        nextPurchasePaid = false;
        orders++;
        Purchase purchase = new Purchase("standin-order-" + orders, activity.getPackageName(), sku,
                "standin-token-" + orders, developerPayload, System.currentTimeMillis());
        owned.put(sku, purchase);
        post(() -> listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase));
    }

    public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
        owned.values().remove(purchase);
        post(() -> listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume.")));
    }

    /**
     * Always false here; OpenIAB returns true for results of its own purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    public static class Options {

        public static class Builder {

            public Builder setStoreSearchStrategy(int strategy) {
                return this;
            }

            public Builder setVerifyMode(int verifyMode) {
                return this;
            }

            public Builder addStoreKeys(Map<String, String> storeKeys) {
                return this;
            }

            public Options build() {
                return new Options();
            }
        }
    }
}
