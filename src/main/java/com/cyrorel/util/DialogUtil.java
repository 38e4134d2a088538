package com.cyrorel.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class DialogUtil {

    /**
     * A loading dialog; cancelable by the back key unless the caller turns that off.
     */
    public static Dialog createLoadDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResUtil.getLayoutId("cyrorel_view_load_dialog"));
        // Touches outside do not close it; back still does, since cancelable keeps its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
