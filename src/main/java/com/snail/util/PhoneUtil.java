package com.snail.util;

import android.os.Build;

/**
 * Device model, system version and device id, as the statistics and the native game read them.
 */
public class PhoneUtil {

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceUUID() {
		// Delegates to SnailUtil.getUUID.
		return SnailUtil.getUUID();
	}
}
