/*
 * Shows the outcome of a payment. The layout's own image and text stand for success, and only a
 * SUCCESS=false page argument swaps in the fail drawable and string. Back and the close button
 * both finish the activity.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.util.ResUtil;

public class PaymentResultPage extends AbstractDialogPage implements OnClickListener {

	public static final String SUCCESS = "success";

	private View buttonClose;
	private ImageView image;
	private TextView text;

	/**
	 * Defaults to true, so a forward without args, as after codes 1 or 2200, shows success.
	 */
	private boolean success = true;

	/**
	 * 创建layout
	 */
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_payment_result_activity");
	}

	@Override
	public void onBackPressed() {
		getActivity().finish();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(buttonClose)) {
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);

		image = (ImageView) findViewById(ResUtil.getViewId("cyrorel_payment_result_image"));
		text = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_result_text"));

		if (this.getPageArgs() != null && getPageArgs().containsKey(SUCCESS)) {
			success = this.getPageArgs().getBoolean(SUCCESS);
		}

		if (!success) {
			image.setImageResource(ResUtil.getDrawableId("cyrorel_payment_fail"));
			text.setText(ResUtil.getStringId("cyrorel_payment_fail"));
		}
	}

}
