/*
 * Stand-in for the Google Play in-app billing client (IabHelper) as GooglePlayPage calls it. The
 * store answers unpaid: a purchase flow ends as cancelled by the user and the inventory holds
 * nothing, unless a test's own call to setNextPurchasePaid(sku) paid the next purchase of that sku.
 * That purchase carries the sku and developer payload the code passed in, a made order id and
 * token; it stays owned (in every helper's inventory) until it is consumed. Each answer is posted
 * to the main looper, as the store's answers come.
 */
package com.cyrorel.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IabHelper {

	private static final Set<String> paidSkus = new HashSet<String>();
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static int orders;

	private final Context context;
	private boolean disposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Test hook: the next purchase flow for this sku is paid. */
	public static synchronized void setNextPurchasePaid(String sku) {
		paidSkus.add(sku);
	}

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		final Inventory inventory;
		synchronized (IabHelper.class) {
			inventory = new Inventory(owned);
		}
		answer(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (paidSkus.remove(sku)) {
				orders++;
				purchase = new Purchase(sku, "GPA.0000-0000-0000-" + orders, context.getPackageName(),
						"stand-in-token-" + orders, extraData);
				owned.put(sku, purchase);
			}
		}
		final Purchase paid = purchase;
		answer(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(paid != null ? new IabResult(0, "Success")
						: new IabResult(-1005, "User canceled."), paid);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean consumed;
		synchronized (IabHelper.class) {
			consumed = owned.remove(purchase.sku, purchase);
		}
		answer(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, consumed ? new IabResult(0, "Successful consume of sku " + purchase.sku)
						: new IabResult(8, "Item not owned."));
			}
		});
	}

	/** The stand-in starts no purchase activity, so no activity result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		// Later calls still change the shared purchases, but their answers are dropped; the
		// IabHelper sample throws on use after dispose.
		disposed = true;
	}

	private void answer(final Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!disposed) {
					runnable.run();
				}
			}
		});
	}
}
