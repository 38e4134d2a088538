/*
 * Stand-in for the AppsFlyer attribution SDK: records what it was given, sends nothing.
 */
package com.appsflyer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Each call as "method arguments", in order. */
    public final List<String> calls = new ArrayList<String>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private void record(String call) {
        calls.add(call);
        Log.i("AppsFlyerLib", call);
    }

    public void setCurrencyCode(String currencyCode) {
        record("setCurrencyCode " + currencyCode);
    }

    public void sendDeepLinkData(Context context) {
        record("sendDeepLinkData " + context.getClass().getName());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("trackEvent " + eventName + " " + eventValues);
    }
}
