package com.cyrorel.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyrorel.os.MyEngine;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device and app values sent with the billing requests.
 */
public class BillingUtil {

    /**
     * First non-loopback IPv4 address of the device.
     */
    public static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte raw address is IPv4, so 16-byte IPv6 addresses are skipped. Only
                    // loopback is filtered out, so the match may come from any interface.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no interface has a non-loopback IPv4 address or when listing the interfaces
        // fails.
        return "127.0.0.1";
    }

    /**
     * MAC address of the first interface that has one, as aa:bb:cc:dd:ee:ff.
     */
    public static String getLocalMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (byte b : mac) {
                        // The separator is added only after the first byte; %02x prints a negative
                        // byte unsigned, so -1 prints as "ff".
                        builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A UUID that stays the same for this device.
     */
    public static String getUUID() {
        // This is a name-based (MD5, version 3) UUID of the id's bytes, so the same ANDROID_ID
        // always gives the same UUID; a null id becomes "", and all such devices share one UUID.
        return UUID.nameUUIDFromBytes(getDeviceID().getBytes()).toString();
    }

    public static String getDeviceID() {
        String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppVersion() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Name of the mobile network operator, "" without one.
     */
    public static String getProviderName() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    private static Context getContext() {
        return MyEngine.getEngine().getContext();
    }
}
