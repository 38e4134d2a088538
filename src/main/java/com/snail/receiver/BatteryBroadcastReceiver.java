package com.snail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.snail.util.Const;

/**
 * Keeps the battery temperature (°C) and charge (%) in Const.Prefs for the performance report.
 */
public class BatteryBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// EXTRA_TEMPERATURE is in tenths of a degree: 312 gives 31.2.
		Const.Prefs.battery = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer percent: level 45 of scale 50 gives 90; a missing or zero scale counts as 100.
		Const.Prefs.curPower = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
	}
}
