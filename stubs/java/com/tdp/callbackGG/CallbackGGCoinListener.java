/*
 * Stand-in for the GoodGames wallet SDK's CallbackGGCoinListener: the outcome of a coin payment.
 */
package com.tdp.callbackGG;

public interface CallbackGGCoinListener {

    void FailurePaybyGoodGamesCoin(String message);

    void SuccessPaybyGoodGamesCoin(String result);
}
