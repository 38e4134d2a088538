package com.cyrorel;

/**
 * Listener for one action of a BillingCallback.
 */
public interface BillingCallbackResult {
	/**
	 * Called when the action ends; resultCode tells how it ended.
	 */
	void onResult(int resultCode, String action, String[] args);
}
