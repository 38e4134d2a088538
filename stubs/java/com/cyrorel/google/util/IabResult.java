/*
 * Stand-in for the result of a Google Play in-app billing call (the store client's IabResult):
 * the same as OpenIAB's, a response code, 0 for success, and a message.
 */
package com.cyrorel.google.util;

public class IabResult extends org.onepf.oms.appstore.googleUtils.IabResult {

	IabResult(int response, String message) {
		super(response, message);
	}
}
