/*
 * Routes the results of billing actions to listeners registered per action string and delivers
 * them on the main thread. Callers register with addAction, usually keyed by one of the ACTION_
 * constants. onCallback may then be called from any thread and posts the matching listener's
 * onResult to the main looper.
 */
package com.cyrorel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BillingCallback {
	public final static String ACTION_LOGIN = "action.login";
	public final static String ACTION_CREATE_ORDER = "action.create.order";
	public final static String ACTION_PAYMENT = "action.payment";
	public final static String ACTION_ACTIVE = "action.active";
	public final static String ACTION_BIND_MOBILE = "action.bind.mobile";
	public final static String ACTION_BIND_EMAIL = "action.bind.email";
	public final static String ACTION_BIND_EPS = "action.bind.eps";
	public final static String ACTION_BIND_ACCOUNT = "action.bind.account";
	public final static String ACTION_MODIFY_PWD = "action.modify.pwd";
	public final static String ACTION_SELECT_PAYMENT_STATE = "action.select.payment";

	private static final String TAG = "@CyroRel."
			+ BillingCallback.class.getSimpleName();
	/**
	 * Holds one listener per action: registering the same action again replaces the earlier
	 * listener.
	 */
	private Map<String, BillingCallbackResult> map = new HashMap<String, BillingCallbackResult>();

	public void addAction(String action, BillingCallbackResult resultListener) {
		map.put(action, resultListener);
	}

	/**
	 * This is the map's live key set, so later addAction calls show up in it.
	 */
	public Set<String> getActions() {
		return map.keySet();
	}

	/**
	 * An action with no registered listener is dropped without any callback or log.
	 */
	public void onCallback(final int resultCode, final String action, final String[] args) {
		if (map.containsKey(action)) {
			// 在主线程中回调结果
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {

						// The listener is looked up when the runnable runs, not when it is posted.
						// Any exception it throws is logged here so it never reaches the main
						// looper.
						map.get(action).onResult(resultCode, action, args);
					} catch (Exception e) {
						Log.e(TAG, "", e);
					}
				}
			});

		}
	}

}
