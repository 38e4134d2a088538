package com.cyrorel.amazon.iap;

/**
 * The counters kept for one Amazon user, loaded from and saved to its preferences by
 * AmazonIapManager.
 */
public class AmazonUserIapData {

	private final String amazonUserId;
	private final String marketplace;
	private int remainingOranges;
	private int consumedOranges;

	public AmazonUserIapData(String amazonUserId, String marketplace) {
		this.amazonUserId = amazonUserId;
		this.marketplace = marketplace;
	}

	public String getAmazonUserId() {
		return amazonUserId;
	}

	public int getRemainingOranges() {
		return remainingOranges;
	}

	public void setRemainingOranges(int remainingOranges) {
		this.remainingOranges = remainingOranges;
	}

	public int getConsumedOranges() {
		return consumedOranges;
	}

	public void setConsumedOranges(int consumedOranges) {
		this.consumedOranges = consumedOranges;
	}
}
