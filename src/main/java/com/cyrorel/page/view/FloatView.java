/*
 * Inflates its layout into itself and adds itself to the activity's content at the left middle
 * edge inside the constructor, so building one is enough to show it. Every click goes through the
 * one onClick. The float button toggles the menu. The user-center item closes the menu and starts
 * UserCenterPage through BillingActivity. Hide closes the menu, saves the flag and hides the whole
 * view.
 */
package com.cyrorel.page.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrorel.BillingActivity;
import com.cyrorel.BillingFunction;
import com.cyrorel.page.UserCenterPage;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.ResUtil;

/**
 * The user-center button floating over the game activity. A tap opens its menu: the user center,
 * and for versions that allow it, hide (kept in BillingConfiguration until the next login).
 */
public class FloatView extends LinearLayout implements View.OnClickListener {

	private FloatData floatData;

	private View buttonFloat;
	private View menu;
	private View buttonUserCenter;
	private View buttonHide;

	public FloatView(Activity activity) {
		super(activity);
		LayoutInflater.from(activity).inflate(ResUtil.getLayoutId("cyrorel_view_float"), this, true);
		buttonFloat = findViewById(ResUtil.getViewId("cyrorel_view_float_button"));
		menu = findViewById(ResUtil.getViewId("cyrorel_view_float_menu"));
		buttonUserCenter = findViewById(ResUtil.getViewId("cyrorel_view_float_user_center"));
		buttonHide = findViewById(ResUtil.getViewId("cyrorel_view_float_hide"));
		buttonFloat.setOnClickListener(this);
		buttonUserCenter.setOnClickListener(this);
		buttonHide.setOnClickListener(this);
		// The hide item shows only when BillingFunction.needFloatHide() is true; otherwise the
		// menu offers just the user center.
		buttonHide.setVisibility(BillingFunction.needFloatHide() ? View.VISIBLE : View.GONE);
		activity.addContentView(this, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	public void setFloatData(FloatData floatData) {
		this.floatData = floatData;
	}

	/**
	 * Detaches from the parent only if attached, so a second call or a call on a detached view
	 * does nothing.
	 */
	public void destory() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonFloat)) {
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (v.equals(buttonUserCenter)) {
			menu.setVisibility(View.GONE);
			BillingActivity.startPage(UserCenterPage.class);
		} else if (v.equals(buttonHide)) {
			menu.setVisibility(View.GONE);
			// The flag goes through BillingConfiguration so it outlives this view; the view itself
			// is then GONE but stays attached.
			new BillingConfiguration(getContext()).setFloatHide(true);
			setVisibility(View.GONE);
		}
	}
}
