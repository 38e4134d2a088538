/*
 * Stand-in for OpenIAB's IabHelper: only its listener interfaces are used.
 */
package org.onepf.oms.appstore.googleUtils;

/**
 * Only the listener interfaces, whereas OpenIAB's IabHelper also carries out the billing calls.
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
