/*
 * Hosts billing pages as a dialog-style activity and keeps its resources in the locale cached in
 * DataCache. startPage launches this activity from the engine's current activity, passing the
 * page's class name and an optional argument bundle as extras. refreshLocal then reapplies the
 * cached locale on create, on resume and on every configuration change.
 */
package com.cyrorel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.cyrorel.data.DataCache;
import com.cyrorel.os.DialogPageActivity;
import com.cyrorel.os.MyEngine;

public class BillingActivity extends DialogPageActivity {
	/**
	 * 动态改变语言
	 */
	public static void refreshLocal(Context context) {
		// With no cached locale, the resources keep whatever configuration the system gave them.
		if (DataCache.getInstance().locale != null) {
			Resources resources = context.getResources();
			Configuration configuration = resources.getConfiguration();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			configuration.locale = DataCache.getInstance().locale;
			resources.updateConfiguration(configuration, metrics);
		}
	}

	public static void startPage(Class<?> c) {
		startPage(c, null);
	}

	public static void startPage(Class<?> c, Bundle bundle) {
		Activity activity = MyEngine.getEngine().getActivity();
		Intent intent = new Intent(activity, BillingActivity.class);
		// The page travels by class name. With the one-argument overload the "args" extra holds a
		// null bundle.
		intent.putExtra("class", c.getName());
		intent.putExtra("args", bundle);
		activity.startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This runs after super, so the cached locale replaces the locale the system has just
		// delivered in newConfig.
		refreshLocal(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshLocal(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshLocal(this);
	}
}
