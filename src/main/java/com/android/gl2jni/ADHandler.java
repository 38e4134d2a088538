/*
 * Runs on the given activity's main looper and turns the pause, resume and event messages that
 * DataCollect posts into UserDefHttpUtil report calls. Each message carries a Bundle, and
 * handleMessage reads the account and Fenbianlv strings from it.
 */
package com.android.gl2jni;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.snail.statistic.register.UserDefHttpUtil;

class ADHandler extends Handler 
{
	/**
	 * Static, so it is shared by all instances, and each new ADHandler replaces it.
	 */
	static Activity mActivity = null;
	private String mStrMediaChannelId = "";
	public static final String TAG = "appstore";
	
	ADHandler(Activity activity, String mediaChannelId)
	{
		// Binding to the main looper makes handleMessage run on the UI thread, whichever thread
		// sent the message.
		super(activity.getMainLooper());
		mActivity = activity;
		mStrMediaChannelId = mediaChannelId;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data = msg.getData();

		int event;
		String strAccount;
		String strFenbianlv;
		
		switch(msg.what)
		{
		// Reports use the constructor channel id and ADGAMEID; the channel and game ids in the
		// message are not read.
		case AD_PAUSE:
			strAccount = data.getString("strAccount");
			strFenbianlv = data.getString("strFenbianlv");
			Log.w(TAG, "AD pause strChannelId=" + mStrMediaChannelId + " " + "strAccount = " + strAccount +  " strGameId = " + ADGAMEID + " strFenbianlv = " + strFenbianlv);
			UserDefHttpUtil.pause( mActivity, mStrMediaChannelId, strAccount, ADGAMEID, strFenbianlv);
			break;
		case AD_RESUME:
			strAccount = data.getString("strAccount");
			strFenbianlv = data.getString("strFenbianlv");
			Log.w(TAG, "AD resume strChannelId = " + mStrMediaChannelId + " " + "strAccount = " + strAccount +  " strGameId = " + ADGAMEID + " strFenbianlv = " + strFenbianlv);
			UserDefHttpUtil.resume(mActivity, mStrMediaChannelId, strAccount, ADGAMEID, strFenbianlv);
			Log.w(TAG, "UserDefHttpUtil.resume" + " finish!");
			break;
		case AD_EVENT:
			event = data.getInt("event");
			// An event id equal to AD_EVENT (3) is dropped unreported. The first-resume event 2
			// passes and is sent as "2".
			if (event == AD_EVENT)
				break;
			strAccount = data.getString("strAccount");
			strFenbianlv = data.getString("strFenbianlv");
			Log.w(TAG, "AD event id = " + event + " strChannelId = " + mStrMediaChannelId + " strAccount = " + strAccount + " strGameId = " + ADGAMEID);
			// The event id travels as a decimal string, with a fixed "2" as the last argument.
			UserDefHttpUtil.event(mActivity, String.valueOf(event), mStrMediaChannelId, strAccount, ADGAMEID, strFenbianlv, "2");
			break;
		}
	}
	
	/**
	 * The message codes are 1, 2 and 3, and DataCollect uses them as msg.what.
	 */
	public static final int AD_PAUSE = 1;
	public static final int AD_RESUME = AD_PAUSE+1;
	public static final int AD_EVENT = AD_RESUME+1;
	
	public static final String ADGAMEID = "38";
}
