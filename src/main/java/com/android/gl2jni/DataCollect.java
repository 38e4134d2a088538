/*
 * Static front for analytics and ad reporting. Each collect method packs its arguments into a
 * Bundle and posts a numbered message to mHandler, a DataCollectHandle built by setActivity. The
 * Ad methods post to mADHandler, which ActiveAd builds only for a non-negative media id. Calls
 * made before the matching handler exists are silently dropped, so setActivity and ActiveAd must
 * run first. onPause and onResume measure offline time from the game start and replay the last
 * account, game id and Fenbianlv stored by the Ad methods.
 */
package com.android.gl2jni;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DataCollect { 
	
		private static final String TAG = "appstore";
	
		/**
		 * Set once by the first setActivity. 0 means not yet set.
		 */
		private static long smStartGameTime = 0;
		/**
		 * Milliseconds since the game start at the last onPause, which onResume subtracts.
		 */
		private static long smPauseMillis = 0;
		/**
		 * Stays "0" until ActiveAd finds a usable media id.
		 */
		private static String smADMediaChannelId = "0";
		public static Context mContext = null;
		public static Activity mActivity = null;
		public static Handler mHandler = null;
		public static Handler mADHandler = null;

		/**
		 * Holds the last account, game id and Fenbianlv passed to the Ad methods, so lifecycle
		 * reports can reuse them.
		 */
		private static AdInfo mAdInfomation = new AdInfo();
		/**
		 * Lets the first onResume with an ad handler send event 2 exactly once.
		 */
		private static boolean sm_IsFirst = true;
	
		/**
		 * If setActivity has not run, the start time is 0 and this returns the absolute epoch
		 * time.
		 */
		private static long GetCurrMillisTimeToStartGame() {
			return System.currentTimeMillis() - smStartGameTime;
		}
		public static void dataCollectionInit(final int gameId, final int serverId, final String serverIp, final String account, final String roleName, final String channelId, final String url, final String myFenBianLv) {
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 1;
				Bundle data = new Bundle();

				// The Bundle always carries 3801, whatever gameId is passed.
				data.putInt("gameId", 3801);
				data.putInt("serverId", serverId);
				data.putString("serverIp", serverIp);
				data.putString("account", account);
				data.putString("roleName", roleName);
				data.putString("channelId", channelId);
				data.putString("url", url);
				data.putString("myFenBianLv", myFenBianLv);

				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
		
		public static void collectStart() {
			if (mHandler != null) {
				// Message 7 carries no data.
				mHandler.sendEmptyMessage(7);
			}
		}
		
		// 登录
		public static void collectLogin(boolean isSuccess, int loginTime) {
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 2;
				Bundle data = new Bundle();

				data.putInt("actTime", loginTime);
				data.putBoolean("isSuccess", isSuccess);

				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
		
		// 创建角色
		public static void collectCreateRole(int createRoleTime) {
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 3;
				Bundle data = new Bundle();

				data.putInt("actTime", createRoleTime);

				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
		
		// 激活
		public static void collectActivation() {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
		}
		
		// 加载资源
		public static void collectLoadResource(boolean isSuccess) {
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 5;
				Bundle data = new Bundle();

				data.putBoolean("isSuccess", isSuccess);

				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
		
		// 再次登录
		public static void collectLoginAgain(boolean isSuccess) {
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 6;
				Bundle data = new Bundle();

				data.putBoolean("isSuccess", isSuccess);

				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
		
		// 离线
		public static void collectOffLine(int actTime, int putTime) {
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 8;
				Bundle data = new Bundle();

				data.putInt("actTime", actTime);
				data.putInt("putTime", putTime);

				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
		
		// 注销
		public static void collectLogout(int actTime, int putTime) {
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 9;
				Bundle data = new Bundle();

				data.putInt("actTime", actTime);
				data.putInt("putTime", putTime);

				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
		
		// 自定义事件
		public static void collectCustomEvent(int eventID, int actTime, String content) {
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 10;
				Bundle data = new Bundle();

				data.putInt("eventID", eventID);
				data.putInt("actTime", actTime);
				data.putString("content", content);

				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
		
		public static void setActivity(Activity act){
			DataCollect.mActivity = act;
			// Each call builds a fresh handler for the new activity, but the start time is kept
			// from the first call, so offline time spans activity recreation.
			mHandler = new DataCollectHandle(act);
			if(smStartGameTime == 0)
				smStartGameTime = System.currentTimeMillis();
		}

		public static void onCreate(){
		}
		
		public static void onPause(){
			DataCollect.smPauseMillis = GetCurrMillisTimeToStartGame();
			Log.w(TAG, "DataCollect.onPause");
			if(mADHandler != null)
			{
				Message msg = Message.obtain();
				msg.what = ADHandler.AD_PAUSE;
				Bundle data = new Bundle();

				// The channel id is sent empty because ADHandler reports its own constructor
				// value.
				data.putString("strChannelId", "");
				data.putString("strAccount", mAdInfomation.mStrAccount);
				data.putString("strGameId", mAdInfomation.mStrGameId);
				data.putString("strFenbianlv", mAdInfomation.mStrFenbianlv);

				msg.setData(data);
				mADHandler.sendMessage(msg);
			}
		}
		public static void onResume(){
			Log.w(TAG, "DataCollect.onResume");
			if(mADHandler != null)
			{
				if (sm_IsFirst) {
					sm_IsFirst = false;
					// This also overwrites the stored account and game id with empty strings
					// through AdEvent.
					AdEvent(2, DataCollect.getADMediaChannelId(), "", "");
				}
				Message msg = Message.obtain();
				msg.what = ADHandler.AD_RESUME;
				Bundle data = new Bundle();

				data.putString("strChannelId", "");
				data.putString("strAccount", mAdInfomation.mStrAccount);
				data.putString("strGameId", mAdInfomation.mStrGameId);
				data.putString("strFenbianlv", mAdInfomation.mStrFenbianlv);

				msg.setData(data);
				mADHandler.sendMessage(msg);
			}
			if(mHandler != null){
				Message msg = Message.obtain();
				msg.what = 8;
				Bundle data = new Bundle();
				long currentTimeMillis = GetCurrMillisTimeToStartGame();
				int OfflineTime = 0;
				// 离线时间
				OfflineTime = (int) ((currentTimeMillis - DataCollect.smPauseMillis) / 1000);

				if (OfflineTime > 0) {
					data.putInt("actTime", 0);
					data.putInt("putTime", OfflineTime);

					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}
		}

		public static void ActiveAd(Activity mActivity)
		{
			// The id is -1 when the package lookup fails or there is no meta-data, and then no ad
			// handler is made and every Ad call returns at once.
			int nMediaID = getADMediaID( mActivity );
			String mStrMediaChannelId = String.valueOf(nMediaID);
			Log.w(TAG, "Active AD collect and Media channel id is " + mStrMediaChannelId + " " + "nMediaID=" + nMediaID);
			if (nMediaID >= 0)
			{
				mADHandler = new ADHandler(mActivity, mStrMediaChannelId);
				smADMediaChannelId = mStrMediaChannelId;
			}
		}
		
		// 返回广告渠道号
		public static String getADMediaChannelId()
		{
			return smADMediaChannelId;
		}
		
		// 从meta-data读取media_id，找不到包时返回-1
		public static int getADMediaID(Activity activity)
		{
			int mediaId = -1;
			try {
				ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
						activity.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = info.metaData;
				// A missing key gives 0, which is treated as a valid id. With no meta-data at all the
				// Bundle is null and the id stays -1.
				if (bundle != null) {
					mediaId = bundle.getInt("media_id");
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
			return mediaId;
		}
		
		public static void AdPause(String channelId, String account, String gameId, String mFenbianlv)
		{
			if(mADHandler == null)
				return;
			Log.w(TAG, "DataCollect::AdPause(" + channelId + "," + account + "," + gameId + ")");
			Message msg = Message.obtain();
			msg.what = ADHandler.AD_PAUSE;
			Bundle data = new Bundle();

			data.putString("strChannelId", channelId);
			data.putString("strAccount", account);
			data.putString("strGameId", gameId);
			data.putString("strFenbianlv", mFenbianlv);

			msg.setData(data);
			mADHandler.sendMessage(msg);
			
			// Stored after posting, so the next onPause or onResume replays these values.
			mAdInfomation.mStrAccount = account;
			mAdInfomation.mStrGameId = gameId;
			mAdInfomation.mStrFenbianlv = mFenbianlv;
		}
		
		public static void AdResume(String channelId, String account, String gameId, String mFenbianlv)
		{
			if(mADHandler == null)
				return;
			Log.w(TAG, "DataCollect::AdResume(" + channelId + "," + account + "," + gameId + ")");
			Message msg = Message.obtain();
			msg.what = ADHandler.AD_RESUME;
			Bundle data = new Bundle();

			data.putString("strChannelId", channelId);
			data.putString("strAccount", account);
			data.putString("strGameId", gameId);
			data.putString("strFenbianlv", mFenbianlv);

			msg.setData(data);
			mADHandler.sendMessage(msg);
			
			mAdInfomation.mStrAccount = account;
			mAdInfomation.mStrGameId = gameId;
			mAdInfomation.mStrFenbianlv = mFenbianlv;
		}
		
		public static void AdEvent(int event, String channelId, String account, String gameId)
		{
			if(mADHandler == null)
				return;
			Log.w(TAG, "DataCollect::AdEvent(" + event + "," + channelId + "," + account + "," + gameId + ")");
			Message msg = Message.obtain();
			msg.what = ADHandler.AD_EVENT;
			Bundle data = new Bundle();

			data.putInt("event", event);
			data.putString("strChannelId", channelId);
			data.putString("strAccount", account);
			data.putString("strGameId", gameId);
			// Fenbianlv is not a parameter here: the last stored value is sent and left unchanged.
			data.putString("strFenbianlv", mAdInfomation.mStrFenbianlv);

			msg.setData(data);
			mADHandler.sendMessage(msg);
			
			mAdInfomation.mStrAccount = account;
			mAdInfomation.mStrGameId = gameId;
		}
	}
