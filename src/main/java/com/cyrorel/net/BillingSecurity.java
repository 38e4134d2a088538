/*
 * Holds one set of billing credentials. At class load it builds four fixed sets: three sandbox
 * sets and a live set whose values come from a native method.
 */
package com.cyrorel.net;

public class BillingSecurity {
	public static final BillingSecurity securitySandbox;
	public static final BillingSecurity securitySandbox2;
	public static final BillingSecurity securitySandbox3;
	public static final BillingSecurity security;
	
	static {
		// The native library must be loaded before getSecurityValue is called below; if loading
		// fails, class initialization fails and none of the sets exist.
		System.loadLibrary("snail-billing");
		securitySandbox = new BillingSecurity("YOUR_SANDBOX_ACCESS_ID", "1", "", "");
		securitySandbox2 = new BillingSecurity("YOUR_SANDBOX_ACCESS_ID", "1", "YOUR_SANDBOX_ACCESS_PASSWD", "YOUR_SANDBOX_SEED");
		securitySandbox3 = new BillingSecurity("YOUR_SANDBOX3_ACCESS_ID", "5", "YOUR_SANDBOX3_ACCESS_PASSWD", "YOUR_SANDBOX3_SEED");
		// Indexes 0 to 3 follow the constructor order: accessId, accessType, accessPasswd, seed.
		security = new BillingSecurity(getSecurityValue(0), getSecurityValue(1), getSecurityValue(2), getSecurityValue(3));
	}
	
	public String accessId;
	public String accessType;
	public String accessPasswd;
	public String seed;
	
	public BillingSecurity(String accessId, String accessType, String accessPasswd, String seed) {
		this.accessId = accessId;
		this.accessType = accessType;
		this.accessPasswd = accessPasswd;
		this.seed = seed;
	}

	public static native String getSecurityValue(int index);
}
