package com.cyrorel.amazon.iap;

/**
 * Tells the Amazon page how the purchase and the consume steps of AmazonIapManager ended.
 */
public interface AmazonIapListener {

	void onPurchaseFinish(boolean success);

	void onConmuseFinish(boolean success);
}
