package com.cyrorel.amazon.iap;

/**
 * The counters kept for one Amazon user, loaded from and saved to its preferences by
 * AmazonIapManager.
 */
public class AmazonUserIapData {

	/**
	 * The user id and marketplace are fixed at construction; only the counters change.
	 */
	private final String amazonUserId;
	private final String marketplace;
	/**
	 * Both counters start at 0 until AmazonIapManager loads them from the user's preferences.
	 */
	private int remainingPurchases;
	private int consumedPurchases;

	public AmazonUserIapData(String amazonUserId, String marketplace) {
		this.amazonUserId = amazonUserId;
		this.marketplace = marketplace;
	}

	public String getAmazonUserId() {
		return amazonUserId;
	}

	public int getRemainingPurchases() {
		return remainingPurchases;
	}

	public void setRemainingPurchases(int remainingPurchases) {
		this.remainingPurchases = remainingPurchases;
	}

	public int getConsumedPurchases() {
		return consumedPurchases;
	}

	public void setConsumedPurchases(int consumedPurchases) {
		this.consumedPurchases = consumedPurchases;
	}
}
