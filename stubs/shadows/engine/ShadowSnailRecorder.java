/*
 * The engine's stand-in for SnailRecorder's natives: the recorded clip and the end of playback.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.snail.jointoperation.SnailRecorder;

@Implements(SnailRecorder.class)
public class ShadowSnailRecorder {

    @Implementation
    protected static void onUpdateRecorder(byte[] dt, int size) {
        Engine.record("onUpdateRecorder", dt, size);
    }

    @Implementation
    protected static void onPlayRecordOver(String id) {
        Engine.record("onPlayRecordOver", id);
    }
}
