/*
 * Follows the BillingSecurity pattern for the abroad session: one sandbox appId/appKey pair and
 * one live pair read from the native library, where index 0 gives appId and index 1 gives appKey.
 */
package com.cyrorel.net;

public class BillingSecurityAbroad {
	public static final BillingSecurityAbroad securitySandbox;
	public static final BillingSecurityAbroad security;

	static {
		System.loadLibrary("snail-billing");
		securitySandbox = new BillingSecurityAbroad("YOUR_SANDBOX_APP_ID", "YOUR_SANDBOX_APP_KEY");
		security = new BillingSecurityAbroad(getSecurityValue(0), getSecurityValue(1));
	}

	public String appId;
	public String appKey;

	public BillingSecurityAbroad(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public static native String getSecurityValue(int index);

}
