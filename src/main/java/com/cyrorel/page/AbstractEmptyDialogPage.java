/*
 * A blank dialog page. Its root view is an empty RelativeLayout built in code, so no layout
 * resource is inflated. It uses the same 80%, 9:16 sizing as AbstractDialogPage, with WRAP_CONTENT
 * for any other orientation.
 */
package com.cyrorel.page;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyrorel.os.DialogPage;

/**
 * 空白弹窗页面
 */
public class AbstractEmptyDialogPage extends DialogPage {

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {

        int orientation = getContext().getResources().getConfiguration().orientation;

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        int w = ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // On a 1080x2400 portrait screen, h = 2400*0.8 = 1920 and w = 1920*9/16 = 1080.
            w = (int) (screenHeight * 0.8 * 9 / 16);
            h = (int) (screenHeight * 0.8);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = (int) (screenWidth * 0.8);
            h = (int) (screenWidth * 0.8 * 9 / 16);
        }

        return new ViewGroup.LayoutParams(w, h);
    }

    @Override
    public View onCreateView() {

        // The view is created in code, so the default createLayoutId value of 0 is never inflated.
        // The host attaches it with the size from getLayoutParams.
        return new RelativeLayout(getContext());
    }
}
