package com.ralrenor.enTCPanda;

import com.android.gl2jni.GL2JNIActivity;

/**
 * The game activity that LaunchingActivity starts.
 */
public class AmberActivity extends GL2JNIActivity {
}
