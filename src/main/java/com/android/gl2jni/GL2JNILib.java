package com.android.gl2jni;

/**
 * Entry points of the native game library that the Java side calls.
 */
public class GL2JNILib {

    /**
     * One accelerometer reading: its time in milliseconds and its three axes.
     */
    public static native void accel(long stamp, float x, float y, float z);
}
