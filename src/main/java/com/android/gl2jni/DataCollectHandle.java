package com.android.gl2jni;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.snail.util.HttpUtil;
import com.snail.util.SnailUtil;

/**
 * Runs on the main looper and posts DataCollect's reports (1 init, 2 login, 3 create role,
 * 4 activation, 5 load resource, 6 login again, 7 start, 8 offline, 9 logout, 10 custom event) to
 * the statistics address given at init, as a form: act, the init values, the device and version,
 * then the values of the report. Reports before init are dropped.
 */
class DataCollectHandle extends Handler {

	private static final String TAG = "appstore";
	private static final String[] ACTS = { "init", "login", "createRole", "activation", "loadResource",
			"loginAgain", "start", "offLine", "logout", "customEvent" };

	private Bundle mInit = null;

	/**
	 * handleMessage runs on the main thread, and only handleMessage touches mInit.
	 */
	DataCollectHandle(Activity activity) {
		super(activity.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		// what counts from 1 into ACTS; values outside 1..10 have no act name and are ignored.
		if (msg.what < 1 || msg.what > ACTS.length)
			return;
		Bundle data = msg.getData();
		// An init report replaces the stored init values, which every later report then carries.
		if (msg.what == 1)
			mInit = data;
		if (mInit == null) {
			Log.w(TAG, "DataCollectHandle: " + ACTS[msg.what - 1] + " before init is dropped");
			return;
		}
		StringBuilder sb = new StringBuilder("act=" + ACTS[msg.what - 1]);
		for (String key : mInit.keySet()) {
			// url is the post address, not a form field.
			if (!key.equals("url"))
				sb.append("&" + key + "=" + mInit.get(key));
		}
		sb.append("&uuid=" + SnailUtil.getUUID() + "&version=" + SnailUtil.getAppVersion());
		// For init the report values are the init values, which were already appended above.
		if (msg.what != 1) {
			for (String key : data.keySet()) {
				sb.append("&" + key + "=" + data.get(key));
			}
		}
		HttpUtil.post(mInit.getString("url"), sb.toString(), new HttpUtil.HttpCallbackListener() {
			@Override
			public void onSuccess(String result) {
				Log.d(TAG, "DataCollectHandle post success " + result);
			}

			@Override
			public void onFailure(String msg, Throwable ex) {
				Log.d(TAG, "DataCollectHandle post error " + msg);
			}
		});
	}
}
