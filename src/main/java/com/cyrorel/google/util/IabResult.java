/*
 * Stand-in for the result of a Google Play in-app billing call (the store client's IabResult):
 * a response code, 0 for success, and a message.
 */
package com.cyrorel.google.util;

public class IabResult {

	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isFailure() {
		return response != 0;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
