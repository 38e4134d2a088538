/*
 * Sets numeric password input and a length filter in the constructor, then checks the text after
 * each change.
 */
package com.cyrorel.page.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Payment PIN entry: at most 6 hidden digits; the listener gets the PIN once all 6 are in.
 */
public class PwdEditText extends EditText {

	private static final int LENGTH = 6;

	private OnInputFinishListener onInputFinishListener;

	public PwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// setFilters replaces any filters set from attrs. The filter cuts typed or pasted text at
		// 6 characters, so the length never passes LENGTH and the == check catches the full PIN.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every change that leaves 6 characters: deleting the sixth digit and
				// typing it again calls the listener a second time. With no listener set, the PIN
				// is ignored.
				if (s.length() == LENGTH && onInputFinishListener != null) {
					onInputFinishListener.onInputFinish(s.toString());
				}
			}
		});
	}

	public void setOnInputFinishListener(OnInputFinishListener listener) {
		this.onInputFinishListener = listener;
	}

	public interface OnInputFinishListener {
		void onInputFinish(String result);
	}
}
