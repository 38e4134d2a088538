/*
 * Stand-in for the VK SDK's VKUtil: a made certificate fingerprint for the package.
 */
package com.vk.sdk.util;

import android.content.Context;

public final class VKUtil {

    /**
     * A made string; VK's returns the signing certificate's fingerprints.
     */
    public static String[] getCertificateFingerprint(Context context, String packageName) {
        return new String[]{"standin-fingerprint-" + packageName};
    }
}
