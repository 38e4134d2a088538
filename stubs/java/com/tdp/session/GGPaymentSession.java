/*
 * Stand-in for the GoodGames wallet SDK's GGPaymentSession: holds nothing the code reads.
 */
package com.tdp.session;

public class GGPaymentSession {

    public GGPaymentSession(String appId, String secretKey) {
    }
}
