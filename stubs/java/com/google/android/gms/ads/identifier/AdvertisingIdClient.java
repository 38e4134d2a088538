/*
 * Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id is ID.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

    public static final String ID = "a0000000-0000-4000-8000-000000000001";

    /**
     * No main-thread check here; Play services throws IllegalStateException there.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return ID;
        }
    }
}
