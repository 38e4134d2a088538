/*
 * The engine's stand-in for the native game's GL2JNILib entry points.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.android.gl2jni.GL2JNILib;

@Implements(GL2JNILib.class)
public class ShadowGL2JNILib {

    @Implementation
    protected static void accel(long stamp, float x, float y, float z) {
        Engine.record("accel", stamp, x, y, z);
    }
}
