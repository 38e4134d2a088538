/*
 * A Robolectric test that records clips through SnailRecorder and plays them back, checking that
 * the engine callbacks arrive. The bytes a recording yields come from SpeexRecorder.heard, and
 * SpeexPlayer.log lists the player calls in order. The test also covers a restart right after a
 * stop and a clip started over one that is still playing, and it checks that the record.spx and
 * play.spx files are removed once they are no longer in use.
 */
package com.snail.jointoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.android.gl2jni.GL2JNIActivity;
import com.gauss.recorder.SpeexPlayer;
import com.gauss.recorder.SpeexRecorder;
import com.ralrenor.enTCPanda.AmberActivity;

import standin.Await;

@RunWith(RobolectricTestRunner.class)
public class SnailRecorderTest {

    @Test
    public void aRecordedClipReachesTheGameAndPlaysUntilItsEnd() throws Exception {
        // The recorder works through the running game, so an activity must be set up first.
        Robolectric.buildActivity(AmberActivity.class).setup();
        SnailRecorder.startRecording();
        SnailRecorder.stopRecording();
        byte[] clip = SpeexRecorder.heard;
        // The engine receives the clip bytes and their length, and the record.spx file is deleted
        // after that.
        Await.engine("onUpdateRecorder(" + Arrays.toString(clip) + ", " + clip.length + ")");
        assertFalse(new File(GL2JNIActivity.getSetUpPath() + "record.spx").exists());

        // started again right after a stop, while the first clip is still handed on: both arrive
        Field field = SnailRecorder.class.getDeclaredField("recorderInstance");
        field.setAccessible(true);
        Supplier<SpeexRecorder> recorder = () -> {
            try {
                return (SpeexRecorder) field.get(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        };
        // Waits until the previous recorder has been released; only then can the next one be told
        // apart.
        Await.until(() -> recorder.get() == null);
        SpeexRecorder.heard = new byte[] {1};
        SnailRecorder.startRecording();
        SnailRecorder.stopRecording();
        SnailRecorder.startRecording();
        Await.engine("onUpdateRecorder([1], 1)");
        // The second recording must be running before heard is swapped, or it would hand on [1]
        // again instead of [2].
        Await.until(() -> recorder.get() != null && recorder.get().isRecording());
        SpeexRecorder.heard = new byte[] {2};
        SnailRecorder.stopRecording();
        Await.engine("onUpdateRecorder([2], 1)");
        // Restored so the playback calls below use the first clip.
        SpeexRecorder.heard = clip;

        SnailRecorder.playRecord(clip, clip.length, "clip1");
        SnailRecorder.pausePlayRecord();
        SnailRecorder.resumePlayRecord();
        Await.engine("onPlayRecordOver(clip1)");
        assertFalse(new File(GL2JNIActivity.getSetUpPath() + "play.spx").exists());

        SnailRecorder.playRecord(new byte[] {1, 2}, 2, "clip2");
        SnailRecorder.stopPlayRecord();
        Await.engine("onPlayRecordOver(clip2)");

        // a clip played over another: the first one's end leaves the second to its controls
        SnailRecorder.playRecord(new byte[] {3}, 1, "clip3");
        SnailRecorder.playRecord(new byte[] {4}, 1, "clip4");
        SnailRecorder.pausePlayRecord();
        Await.engine("onPlayRecordOver(clip3)");
        // play.spx is still in use by clip4 after clip3 ends; in the log the pause went to clip4.
        assertTrue(new File(GL2JNIActivity.getSetUpPath() + "play.spx").exists());
        SnailRecorder.stopPlayRecord();
        Await.engine("onPlayRecordOver(clip4)");
        assertEquals("[play " + Arrays.toString(clip) + ", pause, resume, play [1, 2], stop, play [3], play [4], pause, stop]",
                SpeexPlayer.log.toString());
    }
}
