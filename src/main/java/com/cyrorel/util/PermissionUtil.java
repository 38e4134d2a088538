/*
 * Wraps permission checks and requests so the calls work below API 23 as well.
 */
package com.cyrorel.util;

import android.app.Activity;
import android.os.Build;
import android.os.Process;

/**
 * Run-time permissions; before API 23 every declared permission is granted at install.
 */
public class PermissionUtil {

    public static int checkSelfPermission(Activity activity, String permission) {
        // Works on every API level and returns PERMISSION_GRANTED or PERMISSION_DENIED for this
        // process.
        return activity.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 no request is made, and no permission-result callback follows.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
