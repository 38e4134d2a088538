/*
 * Builds directory paths under the external storage root and reports whether that storage is
 * mounted.
 */
package com.cyrorel.util;

import android.os.Environment;

import java.io.File;

public class OsUtil {

    /**
     * Appends name as a subdirectory when it is non-null and tries to create it; the path is
     * returned whether or not mkdirs succeeds.
     */
    public static String getDirPath(String name) {
        String path = Environment.getExternalStorageDirectory().getPath();
        if (name != null) {
            path += File.separator + name;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static boolean isExistSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

}
