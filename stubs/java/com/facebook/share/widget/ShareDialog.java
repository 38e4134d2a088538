/*
 * Stand-in for the Facebook SDK's ShareDialog: shows any content (see FacebookDialogBase for the outcome).
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;

public class ShareDialog extends FacebookDialogBase<Object, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(new Sharer.Result());
    }

    /**
     * Ignores the content type; the SDK checks it.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }
}
