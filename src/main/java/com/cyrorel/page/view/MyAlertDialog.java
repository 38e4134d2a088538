/*
 * Wraps a Dialog with no title around the cyrorel_view_alert_dialog layout. setPositiveButton and
 * setNegativeButton each give their button a text and a click handler. The static show helpers
 * build a dialog with only the OK button, using the text from the cyrorel_view_ok resource, and
 * show it at once.
 */
package com.cyrorel.page.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyrorel.util.ResUtil;

/**
 * The library's alert: a message and up to two buttons; a button shows once it is set, and a
 * click dismisses the dialog, then calls its listener if there is one.
 */
public class MyAlertDialog extends Dialog {

	private TextView textMessage;
	private Button buttonPositive;
	private Button buttonNegative;

	public MyAlertDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, because Android throws once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId("cyrorel_view_alert_dialog"));
		textMessage = (TextView) findViewById(ResUtil.getViewId("cyrorel_view_alert_message"));
		buttonPositive = (Button) findViewById(ResUtil.getViewId("cyrorel_view_alert_positive"));
		buttonNegative = (Button) findViewById(ResUtil.getViewId("cyrorel_view_alert_negative"));
	}

	public static void show(Context context, String message) {
		// Passes a null listener, so OK only dismisses the dialog.
		show(context, message, null);
	}

	public static void show(Context context, String message, DialogInterface.OnClickListener onOk) {
		MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setMessage(message);
		dialog.setPositiveButton(ResUtil.getString("cyrorel_view_ok"), onOk);
		dialog.show();
	}

	public void setMessage(String message) {
		textMessage.setText(message);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		setButton(buttonPositive, text, listener, BUTTON_POSITIVE);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		setButton(buttonNegative, text, listener, BUTTON_NEGATIVE);
	}

	/**
	 * which is BUTTON_POSITIVE or BUTTON_NEGATIVE and is handed to the listener, so one listener
	 * can tell the buttons apart. Calling this again on a button replaces its text and its click
	 * handler.
	 */
	private void setButton(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the listener runs with the dialog already closed.
				dismiss();
				if (listener != null) {
					listener.onClick(MyAlertDialog.this, which);
				}
			}
		});
	}
}
