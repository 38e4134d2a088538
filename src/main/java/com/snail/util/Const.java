package com.snail.util;

public class Const {

	/**
	 * Sent as version in the collect init request; DataCollectTest expects "1.0".
	 */
	public static final String sdkVersion = "1.0";

	/**
	 * Last values seen by BatteryBroadcastReceiver.
	 */
	public static class Prefs {
		public static float battery = 0;//温度
		public static int curPower = 0;//电量
	}
}
