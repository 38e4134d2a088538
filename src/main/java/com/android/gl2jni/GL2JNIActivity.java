package com.android.gl2jni;

import java.io.File;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the game activity: loads the native game library and feeds it the accelerometer while
 * the activity is resumed.
 */
public class GL2JNIActivity extends Activity {

    static {
        System.loadLibrary("gl2jni");
    }

    private static String mSetUpPath = "";
    private static String mDocName = "";

    private Accelerometer mAccelerometer;

    /**
     * The directory, ending in a separator, that holds config.ini and the voice clips.
     */
    public static String getSetUpPath() {
        return mSetUpPath;
    }

    /**
     * The game's name in the channel of crash and log uploads.
     */
    public static String getDocName() {
        return mDocName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSetUpPath = getFilesDir().getPath() + File.separator;
        mDocName = getPackageName().substring(getPackageName().lastIndexOf('.') + 1);
        mAccelerometer = new Accelerometer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAccelerometer.onResumeE();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAccelerometer.onPauseE();
    }
}
