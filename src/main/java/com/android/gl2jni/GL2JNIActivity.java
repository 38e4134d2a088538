package com.android.gl2jni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.snail.jointoperation.SnailJointOperationHandler;
import com.snail.jointoperation.SnailJointOperationSDK;

/**
 * Base of the game activity: loads the native game library, feeds it the accelerometer while
 * the activity is resumed, reports its start, pauses and resumes to DataCollect, and gives the
 * SDK the handler that runs the native game's requests (Facebook results come back through the
 * callback manager).
 */
public class GL2JNIActivity extends Activity {

    static {
        // Loaded in the static block, so the native methods are bound before any instance calls
        // them.
        System.loadLibrary("gl2jni");
    }

    /**
     * Both stay empty until the first onCreate sets them.
     */
    private static String mSetUpPath = "";
    private static String mDocName = "";

    private Accelerometer mAccelerometer;
    private CallbackManager mCallbackManager;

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
        // Set before copyConfig, which builds the config.ini path from it.
        mSetUpPath = getFilesDir().getPath() + File.separator;
        // The last segment of the package name, e.g. com.android.gl2jni gives gl2jni.
        mDocName = getPackageName().substring(getPackageName().lastIndexOf('.') + 1);
        mAccelerometer = new Accelerometer(this);
        copyConfig();
        DataCollect.setActivity(this);
        DataCollect.ActiveAd(this);
        // Created before the SDK handler, which takes it; onActivityResult feeds it the results.
        mCallbackManager = CallbackManager.Factory.create();
        SnailJointOperationSDK.setActivity(this, new SnailJointOperationHandler(this, getMainLooper(), mCallbackManager));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this, Facebook results from activities started here never reach their callbacks.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Puts the config.ini shipped in the assets into the setup path on the first start.
     */
    private void copyConfig() {
        File config = new File(mSetUpPath + "config.ini");
        // An existing file is kept, so changes made to it after the first start survive.
        if (config.exists()) {
            return;
        }
        try {
            InputStream in = getAssets().open("config.ini");
            FileOutputStream out = new FileOutputStream(config);
            byte[] buffer = new byte[4096];
            // Stops at the end of the stream, when read returns -1.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            // Failures are only logged, and startup goes on without the copy.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The accelerometer is fed only between onResume and onPause.
        mAccelerometer.onResumeE();
        DataCollect.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAccelerometer.onPauseE();
        DataCollect.onPause();
    }
}
