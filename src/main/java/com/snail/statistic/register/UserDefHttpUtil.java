/*
 * Sends usage events and app pause and resume reports to fixed collection endpoints. Each method
 * builds one pipe-separated record from its arguments plus device data from SnailUtil, PhoneUtil
 * and Build, then posts it as the form body "data=<record>" through HttpUtil.post. The pause and
 * resume pairs share one layout; the overloads that take a channel fill the slot that the shorter
 * overloads send as a single space. Callbacks only log, and any exception while building or
 * posting is caught and logged, so callers get no result or error back.
 */
package com.snail.statistic.register;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.snail.util.HttpUtil;
import com.snail.util.PhoneUtil;
import com.snail.util.SnailUtil;

import java.net.URLEncoder;

public class UserDefHttpUtil {

	private static final String TAG = "UserDefHttpUtil";
	
	private static final String resume = "http://collect.example/_resume.gif";
	private static final String  pause = "http://collect.example/_pause.gif";
	private static final String event = "http://collect.example/_event.gif";

	/**
	 * 上报自定义事件
	 * */
	public static void event(final Context context,String userid,String eventname,String params,String type,String pf,String pfuserid){
		// Record layout, 11 fields: userid, eventname, MAC address, device UUID, app version,
		// encoded params, type, device model, OS release, pf, pfuserid. With userid "u1",
		// eventname "login" and params null, it starts "u1|login|<mac>|<uuid>|<version>||", where
		// the empty field stands for the absent params.
		StringBuilder sb = new StringBuilder();
		try {
			String gameVesion = SnailUtil.getAppVersion();
			// String concatenation turns a null argument into the text "null" rather than an empty
			// field.
			sb.append(userid+"|");
			sb.append(eventname+"|");
			sb.append(SnailUtil.getMacAddress()+"|");
			sb.append(PhoneUtil.getDeviceUUID()+"|");
			sb.append(gameVesion+"|");
			String encodeStr = "";
			// Only params is URL-encoded, so a "|" or "&" inside it becomes %7C or %26 and cannot
			// split the record or the form body; a null params leaves the field empty.
			if(params != null){
				encodeStr = URLEncoder.encode(params);
			}
			sb.append(encodeStr+"|");
			sb.append(type+"|");
			sb.append(Build.MODEL+"|");
			sb.append(Build.VERSION.RELEASE+"|");
			sb.append(pf+"|");
			sb.append(pfuserid);
			
			Log.d(TAG, "Url ==== "+event);
			// The callbacks only log; neither the outcome nor the response body reaches the
			// caller.
			HttpUtil.post(event, "data="+sb.toString(), new HttpUtil.HttpCallbackListener() {
				@Override
				public void onSuccess(String response) {
					Log.d(TAG, "event http post Success");
					Log.d(TAG, response);
				}
				
				@Override
				public void onFailure(String body, Throwable error) {
					Log.d(TAG, "event http post error == "+body+"**** "+error);
				}
			});
			
			Log.d(TAG, "event sb is  "+sb.toString());
		} catch (Exception e) {
			Log.d(TAG, "event exception is "+e);
		}
	}
	
	
	/**
	 * 应用程序被暂停
	 * @param context 调用Activity的上下文
	 * */
	public static void pause(final Context context,String userid,String verson,String appId){
		Log.d(TAG, "Start pause ");
		// Record layout, 9 fields: userid, MAC address, device UUID, app version, model, "Android
		// <release>", a blank channel slot, encoded verson, appId. For release "9" the sixth field
		// reads "Android 9".
		StringBuilder sb = new StringBuilder();
		try {
			String gameVesion = SnailUtil.getAppVersion();
			Log.d(TAG, "gameVesion is  "+gameVesion);
			sb.append(userid+"|");
			sb.append(SnailUtil.getMacAddress()+"|");
			sb.append(PhoneUtil.getDeviceUUID()+"|");
			sb.append(gameVesion+"|");
			sb.append(Build.MODEL+"|");
			sb.append("Android "+Build.VERSION.RELEASE+"|");
			// A single space keeps the channel slot present, so the later fields sit at the same
			// positions as in the overload that sends a channel.
			sb.append(" |");
			String encodeStr = "";
			// verson is encoded like event's params; null gives an empty field.
			if(verson != null){
				encodeStr = URLEncoder.encode(verson);
			}
			sb.append(encodeStr+"|");
			sb.append(appId);
			Log.d(TAG, "pause before sb is "+sb.toString());
			HttpUtil.post(pause, "data="+sb.toString(), new HttpUtil.HttpCallbackListener() {
				@Override
				public void onSuccess(String response) {
					Log.d(TAG, "pause http post Success");
				}
				
				@Override
				public void onFailure(String body, Throwable error) {
					Log.d(TAG, "pause http post error == "+body+"**** "+error);
				}
			});
			Log.d(TAG, "sb is  "+sb.toString());
		} catch (Exception e) {
			Log.d(TAG, "pause exception is "+e);
		}
	}
	
	
	/**
	 * 应用程序被暂停
	 * @param context 调用Activity的上下文
	 * */
	public static void pause(final Context context,String userid,String verson,String appId,String channel){
		Log.d(TAG, "Start pause ");
		// Same layout and endpoint as the four-argument pause, except that the seventh field
		// carries channel instead of a space; a null channel is sent as "null".
		StringBuilder sb = new StringBuilder();
		try {
			String gameVesion = SnailUtil.getAppVersion();
			Log.d(TAG, "gameVesion is  "+gameVesion);
			sb.append(userid+"|");
			sb.append(SnailUtil.getMacAddress()+"|");
			sb.append(PhoneUtil.getDeviceUUID()+"|");
			sb.append(gameVesion+"|");
			sb.append(Build.MODEL+"|");
			sb.append("Android "+Build.VERSION.RELEASE+"|");
			sb.append(channel+"|");
			String encodeStr = "";
			if(verson != null){
				encodeStr = URLEncoder.encode(verson);
			}
			sb.append(encodeStr+"|");
			sb.append(appId);
			Log.d(TAG, "pause before sb is "+sb.toString());
			HttpUtil.post(pause, "data="+sb.toString(), new HttpUtil.HttpCallbackListener() {
				@Override
				public void onSuccess(String response) {
					Log.d(TAG, "pause http post Success");
				}
				
				@Override
				public void onFailure(String body, Throwable error) {
					Log.d(TAG, "pause http post error == "+body+"**** "+error);
				}
			});
			Log.d(TAG, "sb is  "+sb.toString());
		} catch (Exception e) {
			Log.d(TAG, "pause exception is "+e);
		}
	}
	
	
	/**
	 * 应用程序被恢复
	 * 
	 * @param context
	 *            调用Activity的上下文
	 * */
	public static void resume(final Context context,String userid,String verson,String appId){
		// Same nine-field layout as pause, with a blank channel slot, but posted to the resume
		// endpoint.
		StringBuilder sb = new StringBuilder();
		try {
			Log.d(TAG, "Start resume ");
			String gameVesion = SnailUtil.getAppVersion();
			Log.d(TAG, "gameVesion is  "+gameVesion);
			sb.append(userid+"|");
			sb.append(SnailUtil.getMacAddress()+"|");
			sb.append(PhoneUtil.getDeviceUUID()+"|");
			sb.append(gameVesion+"|");
			sb.append(Build.MODEL+"|");
			sb.append("Android "+Build.VERSION.RELEASE+"|");
			sb.append(" |");
			String encodeStr = "";
			if(verson != null){
				encodeStr = URLEncoder.encode(verson);
			}
			sb.append(encodeStr+"|");
			sb.append(appId);
			Log.d(TAG, "Url ==== "+sb.toString());
			HttpUtil.post(resume, "data="+sb.toString(), new HttpUtil.HttpCallbackListener() {
				@Override
				public void onSuccess(String response) {
					Log.d(TAG, "resume http post Success");
				}
				@Override
				public void onFailure(String body, Throwable error) {
					Log.d(TAG, "resume http post error == "+body+"**** "+error);
				}
			});
			Log.d(TAG, "sb is -------------- data="+sb.toString());
		} catch (Exception e) {
			Log.d(TAG, "resume exception is "+e);
		}
	}
	
	/**
	 * 应用程序被恢复
	 * 
	 * @param context
	 *            调用Activity的上下文
	 * */
	public static void resume(final Context context,String userid,String verson,String appId,String channel){
		// Same as the four-argument resume, except that the seventh field carries channel.
		StringBuilder sb = new StringBuilder();
		try {
			Log.d(TAG, "Start resume ");
			String gameVesion = SnailUtil.getAppVersion();
			Log.d(TAG, "gameVesion is  "+gameVesion);
			sb.append(userid+"|");
			sb.append(SnailUtil.getMacAddress()+"|");
			sb.append(PhoneUtil.getDeviceUUID()+"|");
			sb.append(gameVesion+"|");
			sb.append(Build.MODEL+"|");
			sb.append("Android "+Build.VERSION.RELEASE+"|");
			sb.append(channel+"|");
			String encodeStr = "";
			if(verson != null){
				encodeStr = URLEncoder.encode(verson);
			}
			sb.append(encodeStr+"|");
			sb.append(appId);
			Log.d(TAG, "resume before sb is "+sb.toString());
			HttpUtil.post(resume, "data="+sb.toString(), new HttpUtil.HttpCallbackListener() {
				@Override
				public void onSuccess(String response) {
					Log.d(TAG, "resume http post Success");
				}
				@Override
				public void onFailure(String body, Throwable error) {
					Log.d(TAG, "resume http post error == "+body+"**** "+error);
				}
			});
			Log.d(TAG, "sb is -------------- data="+sb.toString());
		} catch (Exception e) {
			Log.d(TAG, "resume exception is "+e);
		}
	}
	
}
