/*
 * Stand-in for a Google Play in-app purchase as the store client reports it: made only by the
 * stand-in IabHelper, for a purchase that a test's own call set paid.
 */
package com.cyrorel.google.util;

public class Purchase {

	final String sku;
	private final String orderId;
	private final String packageName;
	private final String token;
	private final String developerPayload;
	private final long purchaseTime;

	Purchase(String sku, String orderId, String packageName, String token, String developerPayload) {
		this.sku = sku;
		this.orderId = orderId;
		this.packageName = packageName;
		this.token = token;
		this.developerPayload = developerPayload;
		this.purchaseTime = System.currentTimeMillis();
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	@Override
	public String toString() {
		return "Purchase(sku " + sku + ", order " + orderId + ", payload " + developerPayload + ")";
	}
}
