/*
 * Stand-in for OpenIAB's IabResult: a response code (0 = success) and its message.
 */
package org.onepf.oms.appstore.googleUtils;

/**
 * Lacks the isSuccess and getMessage methods that OpenIAB's IabResult has.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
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
