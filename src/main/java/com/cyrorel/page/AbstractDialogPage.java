/*
 * A base page that sizes the dialog to 80% of the screen along its long side, with the short side
 * at a 9:16 ratio. Any orientation other than portrait or landscape keeps WRAP_CONTENT.
 */
package com.cyrorel.page;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.cyrorel.os.DialogPage;

public class AbstractDialogPage extends DialogPage {

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {

        int orientation = getContext().getResources().getConfiguration().orientation;

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        int w = ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The arithmetic is done in double. On a 1080x1920 portrait screen, h = 1920*0.8 =
            // 1536 and w = 1536*9/16 = 864.
            w = (int) (screenHeight * 0.8 * 9 / 16);
            h = (int) (screenHeight * 0.8);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = (int) (screenWidth * 0.8);
            // On a 1920x1080 landscape screen, w = 1536 and h = 864, which mirrors the portrait
            // case.
            h = (int) (screenWidth * 0.8 * 9 / 16);
        }

        return new ViewGroup.LayoutParams(w, h);
    }
}
