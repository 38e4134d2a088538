/*
 * Stand-in for the Facebook SDK's AppInviteDialog: can always show (see FacebookDialogBase for the outcome).
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public static class Result {
    }

    public AppInviteDialog(Activity activity) {
        super(new Result());
    }

    /**
     * Always true here; the SDK checks the installed app.
     */
    public static boolean canShow() {
        return true;
    }
}
