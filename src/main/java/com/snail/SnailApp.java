package com.snail;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest; keeps the application context for the utilities.
 */
public class SnailApp extends Application {

	private static Context mContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context, not an activity, so keeping it in a static does not hold an
		// activity.
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}
