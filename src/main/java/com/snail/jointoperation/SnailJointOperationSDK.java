/*
 * A static bridge between native game code and an Android host activity, holding one activity and
 * one Handler in static fields that setActivity fills. Most public methods pack their arguments
 * into a Bundle on a Message whose what is a REQ_ code and send it to that Handler, so setActivity
 * must run before them, or mHandler is still null and the send throws NullPointerException. It
 * also runs two background watchers, one for listed apps and one for free memory, each on its own
 * looper thread, reading limits from config.ini under the game's setup path and reporting hits
 * through the JNI bridge. Log and crash files are uploaded in two steps, where the first request's
 * response becomes the name for the file upload.
 */
package com.snail.jointoperation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.gl2jni.GL2JNIActivity;
import com.snail.statistic.update.VersionUtil;
import com.snail.util.HttpUtil;
import com.snail.util.PhoneUtil;
import com.snail.util.SnailUtil;
import com.soLibraryManager.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnailJointOperationSDK {

	/**
	 * Receives every request Message built below. The REQ_ codes and Bundle keys used here are the
	 * only contract with whatever Handler the host installs; defaultHandleMessage answers only
	 * REQ_INIT.
	 */
	private static Handler mHandler = null;
	/**
	 * Written by the watcher's looper thread and polled by a second thread; volatile makes that
	 * thread's spin-wait see the assignment.
	 */
	private static volatile Handler loopHandler;
	/**
	 * Same handoff as loopHandler, but for the free-memory checker started by startMemoryWatcher.
	 */
	private static volatile Handler checkMemoryloopHandler;

	/**
	 * Reason codes for alertToExit, which picks the native callback from them; any other value
	 * makes a forced alert do nothing.
	 */
	public static final int INSTALL_ILLEGAL_APP = 1;
	public static final int RUNNING_ILLEGAL_APP = 2;

	/**
	 * Passed unchanged through appSetting's "orientation" key; the numbers equal the ActivityInfo
	 * constants for landscape, portrait, sensor and sensor-landscape.
	 */
	public static final int SNAIL_SCREEN_ORIENTATION_LANDSCAPE = 0;
	public static final int SNAIL_SCREEN_ORIENTATION_PORTRAIT = 1;
	public static final int SNAIL_SCREEN_ORIENTATION_AUTO = 4;
	public static final int SNAIL_SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

	/**
	 * Values for Message.what. The host Handler switches on them, so each must stay unique and
	 * match what that Handler expects.
	 */
	public static final int REQ_APPSETTING = 0;
	public static final int REQ_INIT = 1;
	public static final int REQ_LOGIN = 2;
	public static final int REQ_LOGOUT = 3;
	public static final int REQ_PAYPRODUCT = 4;
	public static final int REQ_ENTERUSERCENTER = 5;
	public static final int REQ_ENTERBBS = 6;
	public static final int REQ_EXITSDK = 7;
	public static final int REQ_CREATEORDERNO = 8;
	public static final int REQ_ROLELEVELUP = 9;
	public static final int REQ_ROLESUBMITTASK = 10;
	public static final int REQ_COSTSUBMIT = 11;
	public static final int REQ_REFRESHRANK = 12;
	public static final int REQ_FRIENDNUM = 13;
	public static final int REQ_ONPAUSE = 14;
	public static final int REQ_ONRESUME = 15;
	public static final int REQ_SUBMITLOGINROLEINFO = 16;
	public static final int REQ_VERCHECK = 17;
	public static final int REQ_CREATEROLE = 18;
	public static final int REQ_ACCOUNTREG = 19;
	public static final int REQ_BINDPHONENUM = 20;
	public static final int REQ_LOGINOFFICIAL = 21;
	public static final int REQ_GAMELOGINRES = 22;
	public static final int REQ_SWITCHACCOUNT = 23;
	public static final int REQ_YYBOPENURL = 24;
	public static final int REQ_LOGINRESULT = 25;
	public static final int REQ_SHAREFACEBOOK = 26;
	public static final int REQ_FACEBOOKFRIENDLIST = 27;
	public static final int REQ_INVITEFACEBOOKFRIEND = 28;
	public static final int REQ_OPENURL = 29;
	public static final int REQ_SHOWWEBVIEW = 30;
	public static final int REQ_FACEBOOKLOGOUT = 31;
	public static final int REQ_SETLANGUAGE = 32;

	public static final int REQ_UNLOCKACHIEVMENT = 33;
	public static final int REQ_SHOWACHIEVMENT = 34;
	public static final int REQ_REQUESTFBFRIENDSINVITE = 35;
	public static final int REQ_SHAREVK = 36;
	public static final int REQ_VIPLEVELUP = 37;

	/**
	 * Values for accountReg's regType, sent unchanged as "nRegType".
	 */
	public class AccountRegType {
		/**
		 * 1:一键注册帐号
		 */
		public static final int REGIST_CMD_ONEKEY = 1;

		/**
		 * 1001:通用注册帐号
		 */
		public static final int REGIST_CMD_COMMONREGISTER = 1001;

		/**
		 * 1002:手机注册帐号
		 */
		public static final int REGIST_CMD_MOBILEREGISTER = 1002;
	}

	/**
	 * Indexes stored as "languageIndex" in the "language" preferences; getLanguage turns them into
	 * names and versionCheck picks an update resource by them.
	 */
	public static final int LANGUAGE_SIMPLIFIED = 0;
	public static final int LANGUAGE_TRADITIONAL = 1;
	public static final int LANGUAGE_ENGLISH = 2;
	public static final int LANGUAGE_RUSSIAN = 3;
	public static final int LANGUAGE_GERMAN = 4;
	public static final int LANGUAGE_FRENCH = 5;
	public static int languageIndex = LANGUAGE_SIMPLIFIED;

	static final String TAG = "appstore";

	/**
	 * Set only by setActivity. Most methods use it without a null check; only init,
	 * startCheckIllegalApp, startMemoryWatcher, getFreeMemorySize and getRunningNowPackages guard
	 * it.
	 */
	static Activity mActivity = null;
	/**
	 * Set by an unforced alertToExit; startIllegalAppWatcher then reports it at once instead of
	 * scanning.
	 */
	private static boolean mHaveIllegalApp = false;
	/**
	 * Set by a forced startIllegalAppWatcher; once true, an unforced checkIllegalApp loop stops
	 * rescheduling itself.
	 */
	private static boolean mIsRunningGame = false;
	private static int debugmodel = 0;

	private static String LOCATION_PUSH = "com.snailgame.panda.LocationPushService";

	private static String JavaErrorUrl = "http://reports.example/crashlog/api/app";
	private static String JavaErrorFileUrl = "http://reports.example/crashlog/api/app/file";

	public static String getDeviceType() {
		return PhoneUtil.getDeviceType();
	}

	public static String getDeviceVersion() {
		return PhoneUtil.getDeviceVersion();
	}

	public static String getPackageName() {
		return mActivity.getPackageName();
	}

	/**
	 * Returns 4 whenever SnailUtil.isFourG is true, otherwise whatever SnailUtil.getNetWorkType
	 * gives for the activity.
	 */
	public static int getNetWorkType() {
		ConnectivityManager mConnectivity = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mConnectivity.getActiveNetworkInfo();

		if (SnailUtil.isFourG())
			return 4;

		return SnailUtil.getNetWorkType(mActivity);
	}

	/**
	 * The first line of /proc/meminfo looks like "MemTotal:  3876544 kB"; splitting on whitespace
	 * gives the number at index 1, and integer division by 1024 turns 3876544 into 3785. Any read
	 * or parse failure returns -1.
	 */
	public static int getTotalMemory() {
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String memTotalKb = br.readLine().split("\\s+")[1];
			br.close();
			return Integer.valueOf(memTotalKb) / 1024;
		} catch (Exception e) {
		}
		return -1;
	}

	public static String getUUID() {
		return SnailUtil.getUUID();
	}

	public static String getGameVersion() {
		return SnailUtil.getAppVersion();
	}

	/**
	 * Always returns an empty string; getMacAddress passes this value through.
	 */
	public static String getClientPushId(Context context) {
		return "";
	}

	/**
	 * Without an activity, nothing is posted and init only logs. The Bundle carries appid, appkey
	 * and serverid; a host Handler that falls back to defaultHandleMessage reports success
	 * straight back to native code.
	 */
	public static void init(String _appId, String _appKey, String _gameServerID,
			String _orderKey) {

		if (mActivity == null) {
			Log.e("SDK", "Activity Context need!!!");
			return;
		}
		Message msg = Message.obtain();
		msg.what = REQ_INIT;
		Bundle bundle = new Bundle();
		bundle.putString("appid", _appId);
		bundle.putString("appkey", _appKey);
		bundle.putString("serverid", _gameServerID);

		msg.setData(bundle);
		mHandler.sendMessage(msg);
		Log.w(TAG, "SnailJointOperationSDK::init");
	}

	/**
	 * Fire-and-forget: the result reaches native code only through whatever the host Handler does
	 * with REQ_LOGIN.
	 */
	public static void login() {
		mHandler.sendEmptyMessage(REQ_LOGIN);
		Log.w(TAG, "SnailJointOperationSDK::login");
	}

	public static void logout() {
		mHandler.sendEmptyMessage(REQ_LOGOUT);
		Log.w(TAG, "SnailJointOperationSDK::logout");
	}

	public static void exitSDK() {
		mHandler.sendEmptyMessage(REQ_EXITSDK);
		Log.w(TAG, "SnailJointOperationSDK::exitSDK");
	}

	/**
	 * Stores debugMode in debugmodel before posting, so the value is kept even before the Handler
	 * processes the message.
	 */
	public static void appSetting(int screenOrientation, int debugMode) {
		Message msg = Message.obtain();
		msg.what = REQ_APPSETTING;
		Bundle bundle = new Bundle();
		bundle.putInt("orientation", screenOrientation);
		bundle.putInt("debugMode", debugMode);
		debugmodel = debugMode;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		Log.w(TAG, "SnailJointOperationSDK::appSetting");
	}

	/**
	 * The Bundle keys differ from some parameter names: serialID goes under "serial", needMoney
	 * under "price" and productDesc under "desc", and the price stays an unparsed string.
	 */
	public static void payProduct(String userId, String serialID,
			String productName, String productID, String needMoney,
			String productDesc, String strBackURL, String strFontURL,
			String strToken, String strExtnInfo, String strExtnInfo2) {
		Message msg = Message.obtain();
		msg.what = REQ_PAYPRODUCT;
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		bundle.putString("serial", serialID);
		bundle.putString("productId", productID);
		bundle.putString("productName", productName);
		bundle.putString("price", needMoney);
		bundle.putString("desc", productDesc);
		bundle.putString("strBackURL", strBackURL);
		bundle.putString("strFontURL", strFontURL);
		bundle.putString("strToken", strToken);
		bundle.putString("strExtnInfo", strExtnInfo);
		bundle.putString("strExtnInfo2", strExtnInfo2);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		Log.w(TAG, "SnailJointOperationSDK::payProduct");
	}

	public static void enterUserCenter() {
		mHandler.sendEmptyMessage(REQ_ENTERUSERCENTER);
		Log.w(TAG, "SnailJointOperationSDK::enterUserCenter");
	}

	public static void enterBBS() {
		mHandler.sendEmptyMessage(REQ_ENTERBBS);
		Log.w(TAG, "SnailJointOperationSDK::enterBBS");
	}

	/**
	 * Each argument is stored under a key equal to its parameter name, all as strings including
	 * the price.
	 */
	public static void createOrderNo(String strGameID, String strServrID,
			String strAccountID, String strPartnerID, String strProductId,
			String strProductName, String strPrice) {
		Message msg = Message.obtain();
		msg.what = REQ_CREATEORDERNO;
		Bundle bundle = new Bundle();
		bundle.putString("strGameID", strGameID);
		bundle.putString("strServrID", strServrID);
		bundle.putString("strAccountID", strAccountID);
		bundle.putString("strPartnerID", strPartnerID);
		bundle.putString("strProductId", strProductId);
		bundle.putString("strProductName", strProductName);
		bundle.putString("strPrice", strPrice);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		Log.w(TAG, "SnailJointOperationSDK::createOrderNo");
	}

	/**
	 * The role statistics methods that follow each send one int figure plus server id and name
	 * under "strServrID" and "strServrName".
	 */
	public static void roleLevelUp(int nRoleLevel, String strServrID,
			String strServrName) {
		Message msg = Message.obtain();
		msg.what = REQ_ROLELEVELUP;
		Bundle bundle = new Bundle();
		bundle.putInt("nRoleLevel", nRoleLevel);
		bundle.putString("strServrName", strServrName);
		bundle.putString("strServrID", strServrID);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void roleFinishTask(int iTaskID, String strTaskName,
			String strServrID, String strServrName) {
		Message msg = Message.obtain();
		msg.what = REQ_ROLESUBMITTASK;
		Bundle bundle = new Bundle();
		bundle.putInt("iTaskID", iTaskID);
		bundle.putString("strTaskName", strTaskName);
		bundle.putString("strServrName", strServrName);
		bundle.putString("strServrID", strServrID);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void roleCost(int iCost, String strServrID,
			String strServrName) {
		Message msg = Message.obtain();
		msg.what = REQ_COSTSUBMIT;
		Bundle bundle = new Bundle();
		bundle.putInt("iCost", iCost);
		bundle.putString("strServrName", strServrName);
		bundle.putString("strServrID", strServrID);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void refreshRank(int iRank, String strServrID,
			String strServrName) {
		Message msg = Message.obtain();
		msg.what = REQ_REFRESHRANK;
		Bundle bundle = new Bundle();
		bundle.putInt("iRank", iRank);
		bundle.putString("strServrName", strServrName);
		bundle.putString("strServrID", strServrID);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void addFriend(int iFriends, String strServrID,
			String strServrName) {
		Message msg = Message.obtain();
		msg.what = REQ_FRIENDNUM;
		Bundle bundle = new Bundle();
		bundle.putInt("iFriends", iFriends);
		bundle.putString("strServrName", strServrName);
		bundle.putString("strServrID", strServrID);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Role id and name go under "strRoleId" and "strRoleName", next to the usual server keys.
	 */
	public static void createRole(String roleId, String roleName, String serverId, String serverName) {
		Message msg = Message.obtain();
		msg.what = REQ_CREATEROLE;
		Bundle bundle = new Bundle();
		bundle.putString("strRoleName", roleName);
		bundle.putString("strRoleId", roleId);
		bundle.putString("strServrName", serverName);
		bundle.putString("strServrID", serverId);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * regType is expected to be an AccountRegType value. verifyCode is stored under
	 * "strAccessSeed", and every other argument under a key built from its own name.
	 */
	public static void accountReg(int regType, String username,
			String password, String accessId, String accessPassword,
			String accessType, String verifyCode, String strRegURL,
                                  String phoneNum) {
		Message msg = Message.obtain();
		msg.what = REQ_ACCOUNTREG;
		Bundle bundle = new Bundle();
		bundle.putInt("nRegType", regType);
		bundle.putString("strAccount", username);
		bundle.putString("strPassword", password);
		bundle.putString("strAccessId", accessId);
		bundle.putString("strAccessPassword", accessPassword);
		bundle.putString("strAccessType", accessType);
		bundle.putString("strAccessSeed", verifyCode);
		bundle.putString("strRegURL", strRegURL);
		bundle.putString("strPhoneNum", phoneNum);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		Log.w(TAG, "SnailJointOperationSDK::accountReg");
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onDestroy() {
	}

	/**
	 * Role level and VIP level go in as ints, the rest as strings, each under the key written in
	 * the call that stores it.
	 */
	public static void submitLoginRoleInfo(int roleLevel, String roleName,
			String serverID, String serverName, String strAccount,
			String strCharacterID, String strAccountID, int nVipLevel) {
		Message msg = Message.obtain();
		msg.what = REQ_SUBMITLOGINROLEINFO;
		Bundle bundle = new Bundle();
		bundle.putInt("nRoleLevel", roleLevel);
		bundle.putString("strRoleName", roleName);
		bundle.putString("strRoleId", serverID);
		bundle.putString("strServrID", serverID);
		bundle.putString("strServrName", strAccount);
		bundle.putString("strAccount", strCharacterID);
		bundle.putString("strAccountID", strAccountID);
		bundle.putInt("nVipLevel", nVipLevel);

		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void loginGmeRoleInfo() {
	}

	/**
	 * Uses the same "strInfo1" and "strInfo2" keys as OnGameLoginRes: the login URL goes under the
	 * first key and the info under the second.
	 */
	public static void loginOfficial(String strLoginUrl, String strInfo) {
		Message msg = Message.obtain();
		msg.what = REQ_LOGINOFFICIAL;
		Bundle bundle = new Bundle();
		bundle.putString("strInfo1", strLoginUrl);
		bundle.putString("strInfo2", strInfo);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Both overloads post REQ_SWITCHACCOUNT. Message.getData creates an empty Bundle when none is
	 * set, so a Handler reading data sees an empty Bundle from either overload.
	 */
	public static void switchAccount(String extra) {
		Message msg = Message.obtain();
		msg.what = REQ_SWITCHACCOUNT;
		Bundle bundle = new Bundle();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void switchAccount() {
		Message msg = Message.obtain();
		msg.what = REQ_SWITCHACCOUNT;
		mHandler.sendMessage(msg);
	}

	/**
	 * Unlike openURL, this starts an ACTION_VIEW activity directly on the calling thread. If no
	 * installed app handles the URI, startActivity throws ActivityNotFoundException, which is not
	 * caught here.
	 */
	public static void OpenURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		mActivity.startActivity(intent);
	}

	/**
	 * The dollar signs are escaped because split takes a regex. For "a$tjxm$OK$tjxm$z" the pieces
	 * are a, OK and z, and "OK" is posted as "ret". An empty string or one without the delimiter
	 * posts nothing, but the log line is still written.
	 */
	public static void ReveiveServerCharge(String strCharageInfo) {
		if (!TextUtils.isEmpty(strCharageInfo)) {
			String[] info = strCharageInfo.split("\\$tjxm\\$");
			if (info.length >= 2) {
				Message msg = Message.obtain();
				msg.what = REQ_LOGINRESULT;
				Bundle bundle = new Bundle();
				bundle.putString("ret", info[1]);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}

		Log.w(TAG, "SnailJointOperationSDK::ReveiveServerCharge");
	}

	/**
	 * Relays the native login result to the host Handler as nLogRes plus two info strings.
	 */
	public static void OnGameLoginRes(int nLogRes, String strInfo1,
			String strInfo2) {
		Message msg = Message.obtain();
		msg.what = REQ_GAMELOGINRES;
		Bundle bundle = new Bundle();
		bundle.putInt("nLogRes", nLogRes);
		bundle.putString("strInfo1", strInfo1);
		bundle.putString("strInfo2", strInfo2);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Must run before any method that posts a message; a later call redirects all subsequent
	 * messages to the new Handler.
	 */
	public static void setActivity(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public static void alertToExit(Activity activity, int reasonCode,
			boolean force) {
		// When force is false, the finding is only recorded; startIllegalAppWatcher later sees
		// mHaveIllegalApp and re-reports it as an installed-app hit without scanning again.
		if (!force) {
			mHaveIllegalApp = true;
			return;
		} else if (reasonCode == RUNNING_ILLEGAL_APP) {
			SnailJonitOperationJni.onRunningIllegaLApp();
		} else if (reasonCode == INSTALL_ILLEGAL_APP) {
			SnailJonitOperationJni.onInstallIllegaLApp();
		}
	}

	/**
	 * Posts one scan to loopHandler after delay ms, so loopHandler must already exist or this
	 * throws. Installed apps are checked before running ones, and the first hit calls alertToExit
	 * and ends the loop. An exception in the scan or alert reports onIllegalOprite and also ends
	 * it.
	 */
	public static void checkIllegalApp(final Activity activity, int delay,
			final String[] targetInstalledApp,
			final String[] targetRunningApp, final boolean force) {
		loopHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (isInstalledIllegalApp(activity, targetInstalledApp)) {
						Log.d(TAG, "find install illegal app");
						alertToExit(activity, INSTALL_ILLEGAL_APP, force);
					} else if (isRunningIllegalApp(activity, targetRunningApp)) {
						Log.d(TAG, "find running illegal app");
						alertToExit(activity, RUNNING_ILLEGAL_APP, force);
					} else {
						// With no hit, the scan repeats after 10 000 ms. It stops only when the
						// scan is unforced and a forced watcher has already set mIsRunningGame.
						if (!mIsRunningGame || force)
							checkIllegalApp(activity, 1000 * 10,
									targetInstalledApp, targetRunningApp, force);
					}
				} catch (Exception e) {
					Log.e(TAG, "checkIllegalApp error!", e);
					SnailJonitOperationJni.onIllegalOprite();
				}
			}
		}, delay);
	}

	public static void startANotify(int days, String appName, String msg) {
		return;
	}

	public static void startANotifyWithDay(String appName, String dayofMonth,
			String msg) {
		Log.d(TAG, "startANotifyWithDay=" + appName);
		Log.d(TAG, "startANotifyWithDay=" + dayofMonth);
		Log.d(TAG, "startANotifyWithDay=" + msg);

		return;
	}

	/**
	 * In config.ini, each section is used only when its "isON" is 1, and then "count" gives how
	 * many keys value0 up to value(count-1) to read; count 2 reads value0 and value1. A disabled
	 * section leaves its array null, which both scan methods treat as no match. The watcher always
	 * starts forced.
	 */
	public static void startCheckIllegalApp() {

		if (mActivity == null) {
			return;
		}

		try {
			Log.d(TAG, ">>>>>>>>>>>> startCheckIllegalApp");
			String[] installedApp = null;
			String[] runningApp = null;

			String setupStr = GL2JNIActivity.getSetUpPath();
			IniReader ir = new IniReader(mActivity, setupStr + "config.ini", false);

			int installedisEnable = getConfigIntValue(ir,
					"InstalledIllegalApp", "isON");

			if (installedisEnable == 1) {
				int installedAppCount = getConfigIntValue(ir,
						"InstalledIllegalApp", "count");
				// A missing or non-numeric installed count parses to 0 in getConfigIntValue,
				// giving an empty array.
				installedApp = new String[installedAppCount];
				for (int i = 0; i < installedAppCount; i++) {
					installedApp[i] = getConfigStringValue(ir,
							"InstalledIllegalApp", "value" + i);
				}
			}

			int runningisEnable = getConfigIntValue(ir, "RunningIllegalApp",
					"isON");
			if (runningisEnable == 1) {
				String countstr = getConfigStringValue(ir,
						"RunningIllegalApp", "count");
				// The running count is read as a string, so an empty value or the literal text
				// "null" skips the list. Any other non-numeric text makes Integer.valueOf throw
				// NumberFormatException, which passes to the caller because only IOException is
				// caught here.
				if (!TextUtils.isEmpty(countstr) && !"null".equals(countstr)) {
					int runningAppCount = Integer.valueOf(countstr);
					runningApp = new String[runningAppCount];
					for (int i = 0; i < runningAppCount; i++) {
						runningApp[i] = getConfigStringValue(ir,
								"RunningIllegalApp", "value" + i);
					}
				}
			}
			startIllegalAppWatcher(mActivity, installedApp, runningApp, true);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * A null reader, a missing key or a non-numeric value all return 0 after logging, so an absent
	 * "isON" means off and an absent count means none.
	 */
	private static int getConfigIntValue(IniReader ir, String module, String key) {
		int value = 0;
		try {
			if (ir != null)
				value = Integer.valueOf(ir.getValue(module, key));
		} catch (Exception e) {
			Log.e(TAG, "getConfigIntValue error!", e);
		}
		return value;
	}

	/**
	 * Starts from an empty string and keeps it when the reader is null or getValue throws;
	 * otherwise it returns getValue's result as is.
	 */
	private static String getConfigStringValue(IniReader ir, String module,
			String key) {
		String value = "";
		try {
			if (ir != null)
				value = ir.getValue(module, key);
		} catch (Exception e) {
			Log.e(TAG, "getConfigIntValue error!", e);
		}
		return value;
	}

	public static void startIllegalAppWatcher(final Activity activity,
			final String[] installedApp, final String[] runningApp,
			final boolean force) {
		// A finding already recorded by an unforced check is reported right away, and no threads
		// are started.
		if (mHaveIllegalApp) {
			alertToExit(activity, INSTALL_ILLEGAL_APP, force);
			return;
		}
		// Marks the game as running so that unforced check loops started earlier stop
		// rescheduling.
		if (force)
			mIsRunningGame = true;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The looper thread and the delayed checker start in parallel, so loopHandler is
				// still null until Looper.prepare() and the Handler constructor have run here; the
				// second thread waits until this thread has published it.
				Looper.prepare();
				loopHandler = new Handler();
				Looper.loop();

			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Waits for the looper thread above to assign loopHandler before
					// checkIllegalApp posts to it, however late that thread runs.
					Thread.sleep(100);
					while (loopHandler == null)
						Thread.sleep(10);
					// Delay 0 runs the first scan as soon as the new looper takes it.
					checkIllegalApp(activity, 0, installedApp, runningApp, force);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Reads "warnvalue" from the FreeMemory section of config.ini, using 20 when it is missing,
	 * zero or unreadable. If there is no activity, no thread is started.
	 */
	public static void startMemoryWatcher() {
		if (mActivity == null)
			return;
		new Thread(new Runnable() {

			@Override
			public void run() {

				Looper.prepare();

				// Same handoff as the illegal-app watcher. checkMemorySize does nothing while this
				// handler is still null, which is why the reader thread waits for it first.
				checkMemoryloopHandler = new Handler();

				Looper.loop();

			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Without this wait, checkMemorySize would usually find
					// checkMemoryloopHandler null and silently never start.
					Thread.sleep(100);
					while (checkMemoryloopHandler == null)
						Thread.sleep(10);
					String setupStr = GL2JNIActivity.getSetUpPath();
					IniReader ir = new IniReader(mActivity, setupStr
							+ "config.ini", false);
					int warnvalue = getConfigIntValue(ir, "FreeMemory",
							"warnvalue");
					checkMemorySize(0, warnvalue == 0 ? 20 : warnvalue);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}).start();
	}

	/**
	 * Does nothing while checkMemoryloopHandler is null. Free memory divided by 1024 is compared
	 * to warnvalue: a free value of 40960 gives 40, which is not under 20, so the check repeats
	 * after 30000 ms. A free value of 10240 gives 10, which calls onNotEnoughMemorySize and stops
	 * polling. Any exception is logged, and the loop ends.
	 */
	public static void checkMemorySize(int delay, final long warnvalue) {
		if (checkMemoryloopHandler != null)
			checkMemoryloopHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						ActivityManager am = (ActivityManager) mActivity
								.getSystemService(Context.ACTIVITY_SERVICE);
						long free = SnailUtil.getFreeMemorySize(am);

						if (free / 1024 < warnvalue) {
							Log.d(TAG, "MemorySize is not enough");
							SnailJonitOperationJni.onNotEnoughMemorySize();
						} else {
							checkMemorySize(30000, warnvalue);
						}
					} catch (Exception e) {
						Log.e(TAG, "checkMemorySize error!", e);
					}

				}
			}, delay);
	}

	/**
	 * Meant as a fallback for the host Handler. REQ_INIT is answered with a success code without
	 * checking anything, and all other codes are ignored.
	 */
	public static void defaultHandleMessage(Message msg) {
		switch (msg.what) {
		case REQ_INIT:
			SnailJonitOperationJni.OnInit(SnailJonitOperationJni.SNAIL_PLATFORM_INIT_SUCCESS);
			break;
		default:
			break;
		}
	}

	public static String returnPackageName() {
		// Goes through the Application object, whereas getPackageName asks the activity directly.
		return mActivity.getApplication().getPackageName();
	}

	/**
	 * 重启游戏
	 */
	public static void restartGame() {

		// getLaunchIntentForPackage returns null for a package with no launcher activity, and
		// addFlags would then throw. FLAG_ACTIVITY_CLEAR_TOP clears activities above the launch
		// activity if it is already in the task.
		Intent intent = mActivity
				.getBaseContext()
				.getPackageManager()
				.getLaunchIntentForPackage(
						mActivity.getBaseContext().getPackageName());

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}

	public static String getPackagePath() {
		// Appends a slash to the APK path, so "/data/app/x/base.apk" comes back as
		// "/data/app/x/base.apk/".
		String path = mActivity.getPackageResourcePath() + "/";
		Log.d(TAG, " >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> JAVA getPackagePath = "
				+ path);
		return path;
	}

	/**
	 * Turns the stored index into a lowercase name; index 0 gives "chineses" and index 1 gives
	 * "chineset".
	 */
	public static String getLanguage() {
		String l = "";
		SharedPreferences settings = mActivity.getSharedPreferences("language",
				Context.MODE_PRIVATE);
		// With no stored value this defaults to English, matching getLanguageIndex. Unknown
		// indexes also map to "english".
		int lan = settings.getInt("languageIndex", LANGUAGE_ENGLISH);
		switch (lan) {
		case LANGUAGE_SIMPLIFIED:
			l = "chineses";
			break;
		case LANGUAGE_TRADITIONAL:
			l = "chineset";
			break;
		case LANGUAGE_ENGLISH:
			l = "english";
			break;
		case LANGUAGE_RUSSIAN:
			l = "russian";
			break;
		case LANGUAGE_GERMAN:
			l = "german";
			break;
		case LANGUAGE_FRENCH:
			l = "french";
			break;
		default:
			l = "english";
			break;
		}
		return l;
	}

	public static int getLanguageIndex() {
		SharedPreferences settings = mActivity.getSharedPreferences("language",
				Context.MODE_PRIVATE);
		// Uses the same preference file, key and English default as getLanguage, so both always
		// agree.
		return settings.getInt("languageIndex", LANGUAGE_ENGLISH);
	}

	public static void versionCheck(String path) {
		Log.w(TAG, "SnailJointOperationSDK::versionCheck");
		// A null or empty path skips the update check entirely.
		if (!TextUtils.isEmpty(path)) {
			int updateRaw = 0;
			// Simplified Chinese and any index other than 1 or 2 use the base "updateing"
			// resource. getIdentifier returns 0 when the named raw resource is missing.
			switch (SnailJointOperationSDK.getLanguageIndex()) {
			case LANGUAGE_SIMPLIFIED:
				updateRaw = mActivity.getResources().getIdentifier("updateing",
						"raw", mActivity.getPackageName());
				break;
			case LANGUAGE_TRADITIONAL:
				updateRaw = mActivity.getResources().getIdentifier(
						"updateing_tw", "raw", mActivity.getPackageName());
				break;
			case LANGUAGE_ENGLISH:
				updateRaw = mActivity.getResources().getIdentifier(
						"updateing_en", "raw", mActivity.getPackageName());
				break;
			default:
				updateRaw = mActivity.getResources().getIdentifier("updateing",
						"raw", mActivity.getPackageName());
				break;
			}
			VersionUtil.setUpdate_Raw(updateRaw);
			VersionUtil.checkUpdate(mActivity, path);
		}
	}

	/**
	 * Each share field is stored under a key equal to its parameter name.
	 */
	public static void shareFacebook(String strTitle, String strLitleTitle,
			String strDescription, String strUrl1, String strUrl2,
			String strExtn) {
		Message msg = Message.obtain();
		msg.what = REQ_SHAREFACEBOOK;
		Bundle bundle = new Bundle();
		bundle.putString("strTitle", strTitle);
		bundle.putString("strLitleTitle", strLitleTitle);
		bundle.putString("strDescription", strDescription);
		bundle.putString("strUrl1", strUrl1);
		bundle.putString("strUrl2", strUrl2);
		bundle.putString("strExtn", strExtn);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Carries no arguments; the empty Bundle only marks the request.
	 */
	public static void requsetFBFriendslist() {
		Message msg = Message.obtain();
		msg.what = REQ_FACEBOOKFRIENDLIST;
		Bundle bundle = new Bundle();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void inviteFacebookFriend(String strFriends, String strInvit) {
		Message msg = Message.obtain();
		msg.what = REQ_INVITEFACEBOOKFRIEND;
		Bundle bundle = new Bundle();
		bundle.putString("strFriends", strFriends);
		bundle.putString("strInvitMsg", strInvit);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Sends the URL to the host Handler under both "strUrl" and "strExtrUrl".
	 */
	public static void openURL(String title, String url) {
		Log.w(TAG, "SnailJointOperationSDK::openURL");
		Message msg = Message.obtain();
		msg.what = REQ_OPENURL;
		Bundle bundle = new Bundle();
		bundle.putString("strUrl", url);
		bundle.putString("strExtrUrl", url);

		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Sends the URL under "strURL"; unlike OpenURL, nothing is opened here until the Handler acts.
	 */
	public static void showWebView(String url) {
		Log.w(TAG, "SnailJointOperationSDK::showWebView");
		Message msg = Message.obtain();
		msg.what = REQ_SHOWWEBVIEW;
		Bundle bundle = new Bundle();
		bundle.putString("strURL", url);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void faceBookLogout() {
		Log.w(TAG, "SnailJointOperationSDK::faceBookLogout");
		Message msg = Message.obtain();
		msg.what = REQ_FACEBOOKLOGOUT;
		mHandler.sendMessage(msg);
	}

	/**
	 * Posts REQ_SETLANGUAGE with the nReStart flag, so the language dialog comes from the host
	 * Handler.
	 */
	public static void showChooseDialog(int nReStart) {
		Message msg = Message.obtain();
		msg.what = REQ_SETLANGUAGE;
		Bundle bundle = new Bundle();
		bundle.putInt("nReStart", nReStart);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void unLockAchievment(String achievmentID) {
		Message msg = Message.obtain();
		msg.what = REQ_UNLOCKACHIEVMENT;
		Bundle bundle = new Bundle();
		bundle.putString("achievmentID", achievmentID);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void showAchievment() {
		Message msg = Message.obtain();
		msg.what = REQ_SHOWACHIEVMENT;
		mHandler.sendMessage(msg);
	}

	public static void requsetFBFriendsInvite(String appLinkUrl,
			String imageURL) {
		Message msg = Message.obtain();
		msg.what = REQ_REQUESTFBFRIENDSINVITE;
		Bundle bundle = new Bundle();
		bundle.putString("appLinkUrl", appLinkUrl);
		bundle.putString("previewImageUrl", imageURL);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static String getMacAddress() {
		// Returns whatever getClientPushId gives for the current activity, which is an empty
		// string.
		return getClientPushId(mActivity);
	}

	public static void start3DMode() {
		// Broadcasts the stereo action with "on"; end3DMode sends the same action with "off". Only
		// an app registered for that action receives it.
		Intent intent = new Intent("intent.action.snail.stereo");
		intent.putExtra("stereo", "on");
		mActivity.sendBroadcast(intent);
	}

	public static void end3DMode() {
		Intent intent = new Intent("intent.action.snail.stereo");
		intent.putExtra("stereo", "off");
		mActivity.sendBroadcast(intent);
	}

	public static void exitApp() {
		// Finishes only the stored activity; other activities and the process are not touched
		// here.
		mActivity.finish();
	}

	public static void roleVipLevelUp(int iVIP) {
		Message msg = Message.obtain();
		msg.what = REQ_VIPLEVELUP;
		Bundle bundle = new Bundle();
		bundle.putInt("nVipLevel", iVIP);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void shareVK(String strTitle, String strImgUrl, String strLinkUrl, String strLinkDesc) {
		Message msg = Message.obtain();
		msg.what = REQ_SHAREVK;
		Bundle bundle = new Bundle();
		bundle.putString("strTitle", strTitle);
		bundle.putString("strImgUrl", strImgUrl);
		bundle.putString("strLinkUrl", strLinkUrl);
		bundle.putString("strLinkDesc", strLinkDesc);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static String getFreeMemorySize() {
		if (mActivity != null) {
			ActivityManager am = (ActivityManager) mActivity
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Returns SnailUtil's free-memory figure divided by 1024 as text, the same scale
			// checkMemorySize compares against. Without an activity it returns an empty string.
			return String.valueOf(SnailUtil.getFreeMemorySize(am)/1024);
		}
		return "";
	}

	/**
	 * Builds a comma-separated list of labels for running apps that are either not system apps or
	 * are updated system apps. The list follows display-name order, because apps are sorted before
	 * filtering and runningList keeps that order.
	 */
	public static String getRunningNowPackages() {
		StringBuffer sb = new StringBuffer();
		if (mActivity != null) {
			ActivityManager am = (ActivityManager) mActivity
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<String> runningList = new ArrayList<String>();
			PackageManager pm = mActivity.getPackageManager();
			List<ApplicationInfo> apps = pm
					.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(pm));

			// 包名 -> 所在的运行进程
			Map<String, ActivityManager.RunningAppProcessInfo> runningMap = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				String[] pkgList = info.pkgList;
				for (int i = 0; i < pkgList.length; i++) {
					// A package found in several processes keeps the last process listed; only the
					// key's presence is used below.
					runningMap.put(pkgList[i], info);
				}
			}

			// 只保留正在运行的非系统应用或已更新的系统应用
			for (ApplicationInfo info : apps) {
				if (runningMap.containsKey(info.packageName)
						&& ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
								|| (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
					runningList.add(info.packageName);
				}
			}

			for (String pkg : runningList) {
				try {
					String label = pm.getApplicationLabel(
							pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)).toString();
					// The first label goes in without a leading comma, so two hits give "A,B".
					if (sb.length() <= 0) {
						sb.append(label);
						continue;
					}
					sb.append("," + label);
				} catch (PackageManager.NameNotFoundException e) {
					// A package removed since the scan is skipped, and the remaining labels are
					// still joined.
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	public static String ChannelName() {
		return "snail_android";
	}


	public static String getDevicetoken() {
		return "";
	}

	private static List<String> getAppPackageList(Context context) {
		// Returns an empty list when the package manager reports no packages or null.
		List<String> result = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> applist = pm.getInstalledPackages(0);
		if (applist != null && applist.size() > 0) {
			for (PackageInfo l : applist) {
				result.add(l.packageName);
			}
		}
		return result;
	}

	/**
	 * Collects the process names of running app processes and of up to 100 running services, then
	 * looks for exact string equality. A target "com.example.tool" therefore does not match a
	 * process named "com.example.tool:remote". Null targets or any exception return false.
	 */
	public static boolean isRunningIllegalApp(final Context context,
			final String[] apps) {
		try {
			List<String> list = new ArrayList<String>();
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null) {
				for (int i = 0; i < processes.size(); i++) {
					list.add(processes.get(i).processName);
				}
			}
			List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
			if (services != null) {
				for (int i = 0; i < services.size(); i++) {
					list.add(services.get(i).process);
				}
			}

			if (apps != null) {
				for (String app : apps) {
					if (list.contains(app)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Matches exact package names from getAppPackageList. Null targets return false without
	 * querying the package manager, and any exception is swallowed and also gives false.
	 */
	public static boolean isInstalledIllegalApp(final Context context,
			final String[] apps) {

		try {
			if (apps != null) {
				List<String> list = getAppPackageList(context);

				for (String app : apps) {
					if (list.contains(app)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Runs on a new thread. If the crash file exists under the external files dir, its metadata is
	 * posted first, and the server's response becomes the name for the file upload.
	 */
	public static void upDateJavaException() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When getDiskFileDir returns null, the path becomes the string
				// "null/AndroidError.txt".
				final String path = getDiskFileDir(mActivity)
						+ "/AndroidError.txt";

				File file = new File(path);
				if (file.exists()) {

					String docCode = "taiji_android_"
							+ GL2JNIActivity.getDocName();
					String gameVersion = SnailJointOperationSDK
							.getGameVersion();
					String deviceType = SnailJointOperationSDK
							.getDeviceType();

					HttpUtil.upJavaNetWorkState(mActivity, JavaErrorUrl,
							docCode, deviceType, docCode, gameVersion, "",
							new HttpUtil.HttpCallbackListener() {

								@Override
								public void onSuccess(final String response) {

									Log.d(TAG, "upDateJavaException onSuccess:" + response);

									new Thread(new Runnable() {
										@Override
										public void run() {
											// Uploads in 4096-sized pieces as sendFileToServer's
											// size argument. The file is deleted only after a
											// successful upload, so a failed upload keeps it for
											// the next call.
											HttpUtil.sendFileToServer(
													path, response, 4096,
													JavaErrorFileUrl,
													new HttpUtil.HttpUpLoadListener() {

														@Override
														public void onSuccess(
																String response) {
															Log.d(TAG,
																	"upDateJavaExceptionFile onSuccess:"
																			+ response);
															FileUtils
																	.deleteFile(path);
														}

														@Override
														public void onFailure(
																String msg) {
															Log.d(TAG,
																	"upDateJavaExceptionFile onFailure:"
																			+ msg);
														}
													});
										}
									}).start();
								}

								@Override
								public void onFailure(String msg,
										Throwable e) {
									Log.d(TAG,
											"upDateJavaException onFailure:"
													+ msg);
								}
							});

				}
			}
		}).start();
	}

	/**
	 * Starts no thread of its own; the upload runs on whatever thread calls it, and the outcome is
	 * only logged.
	 */
	public static void uploadTraceLog(String appName, String path,
			int maxSize, String url) {

		HttpUtil.sendFileToServer(path, appName, maxSize, url,
				new HttpUtil.HttpUpLoadListener() {

					@Override
					public void onSuccess(String response) {
						Log.w(TAG, "upload success s=" + response);
					}

					@Override
					public void onFailure(String msg) {
						Log.w(TAG, "upload failed s=" + msg);
					}
				});
	}

	/**
	 * Returns the external files dir when storage is mounted or not removable, and null otherwise.
	 * Any Throwable, including a NullPointerException from a null getExternalFilesDir, is
	 * swallowed and also returns null, so callers must handle null.
	 */
	public static String getDiskFileDir(Context context) {
		String cachePath = null;
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable()) {
				cachePath = context.getExternalFilesDir(null).getPath();
			}
		} catch (Throwable e) {
		}
		return cachePath;
	}

	/**
	 * The first request sends channel, version, type and extra info. Its response is then used as
	 * the upload name in uploadPackageSysUpdateLog, and a failed first request is dropped
	 * silently.
	 */
	public static void uploadPackageSysLog(final int filesize, final String path,
			String deviceType, String extraInfo, final String url, String upLoadtype) {

		String docCode = "taiji_android_" + GL2JNIActivity.getDocName();
		String gameVersion = getGameVersion();

		Log.d(TAG, "uploadPackageSysLog:size=" + filesize + ",path=" + path
				+ ",channel=" + docCode + ",version=" + gameVersion + ",type="
				+ upLoadtype);

		HttpUtil.upUpdateNetWorkState(mActivity, url, docCode,
				gameVersion, upLoadtype, extraInfo,
				new HttpUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String response) {
						uploadPackageSysUpdateLog(filesize, path, url,
								response);

					}

					@Override
					public void onFailure(String msg, Throwable e) {

					}
				});
	}

	/**
	 * Sends the file on a new thread. appName here is the server's response from
	 * uploadPackageSysLog, and failures are ignored.
	 */
	public static void uploadPackageSysUpdateLog(final int size, final String path, final String url,final String appName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.sendFileToServer(path, appName, size, url,
						new HttpUtil.HttpUpLoadListener() {

							@Override
							public void onSuccess(String response) {
								Log.d(TAG, "uploadPackageSysLog onSuccess:"
										+ response);
							}

							@Override
							public void onFailure(String msg) {

							}
						});
			}
		}).start();
	}
}
