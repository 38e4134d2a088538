package com.cyrorel.amazon.iap;

/**
 * State of a stored Amazon receipt: PAID when saved on the billing server, FULFILLED once granted.
 */
public enum PurchaseStatus {
	/**
	 * Stored by name in the status column, so renaming a constant breaks existing rows.
	 */
	PAID, FULFILLED
}
