package com.snail.jointoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Arrays;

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
        Robolectric.buildActivity(AmberActivity.class).setup();
        SnailRecorder.startRecording();
        SnailRecorder.stopRecording();
        byte[] clip = SpeexRecorder.heard;
        Await.engine("onUpdateRecorder(" + Arrays.toString(clip) + ", " + clip.length + ")");
        assertFalse(new File(GL2JNIActivity.getSetUpPath() + "record.spx").exists());

        SnailRecorder.playRecord(clip, clip.length, "clip1");
        SnailRecorder.pausePlayRecord();
        SnailRecorder.resumePlayRecord();
        Await.engine("onPlayRecordOver(clip1)");
        assertFalse(new File(GL2JNIActivity.getSetUpPath() + "play.spx").exists());

        SnailRecorder.playRecord(new byte[] {1, 2}, 2, "clip2");
        SnailRecorder.stopPlayRecord();
        Await.engine("onPlayRecordOver(clip2)");
        assertEquals("[play " + Arrays.toString(clip) + ", pause, resume, play [1, 2], stop]", SpeexPlayer.log.toString());
    }
}
