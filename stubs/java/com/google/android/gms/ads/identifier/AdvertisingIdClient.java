/*
 * Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id is ID; records
 * the class of each context that asked for it.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdvertisingIdClient {

    public static final String ID = "a0000000-0000-4000-8000-000000000001";

    public static final List<String> askedBy = new CopyOnWriteArrayList<String>();

    public static Info getAdvertisingIdInfo(Context context) {
        askedBy.add(context.getClass().getName());
        return new Info();
    }

    public static class Info {
        public String getId() {
            return ID;
        }
    }
}
