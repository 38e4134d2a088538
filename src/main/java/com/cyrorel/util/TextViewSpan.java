/*
 * Wraps a whole string in one clickable span. The span reads its outer instance's color and
 * listener when drawn and clicked, so setColor and setOnClick take effect even after getSpan.
 */
package com.cyrorel.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextViewSpan {

    public interface OnClick {
        void onTextViewSpanClick();
    }

    private String string;
    private Integer color;
    private OnClick click;

    public TextViewSpan(String string) {
        this.string = string;
    }

    public SpannableString getSpan() {
        ClickableSpan span = new MyClickableSpan();
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(span, 0, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOnClick(OnClick click) {
        this.click = click;
    }

    private class MyClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            if (click != null) {
                click.onTextViewSpanClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            if (color != null) {
                tp.setColor(color);
            }
        }
    }

}
