/*
 * Stand-in for a Google Play in-app purchase as the store client reports it: made only by the
 * stand-in IabHelper, for a purchase that a test's own call set paid. It is the same purchase as
 * OpenIAB's (whose Google utilities are this client's), with the sku the inventory keys it by.
 */
package com.cyrorel.google.util;

public class Purchase extends org.onepf.oms.appstore.googleUtils.Purchase {

	final String sku;

	Purchase(String sku, String orderId, String packageName, String token, String developerPayload) {
		super(orderId, packageName, sku, token, developerPayload, System.currentTimeMillis());
		this.sku = sku;
	}
}
