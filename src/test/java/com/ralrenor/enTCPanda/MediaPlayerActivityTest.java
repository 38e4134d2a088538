/*
 * Robolectric tests of the video screen with the launch flag on and off. play() registers media
 * info for the URL so ShadowMediaPlayer can prepare it, starts the activity with the url and
 * isLaunchVedio extras, calls surfaceCreated on each callback of the fake surface holder, idles
 * the looper, then reports a 64 by 64 video size. With the flag on, the skip button is shown and
 * skipping finishes without telling the engine; with it off, the button is gone and the end of
 * playback finishes the activity and sends vedioFinished() to the engine.
 */
package com.ralrenor.enTCPanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    private static final String URL = "android.resource://com.ralrenor.enTCPanda/2130968577";

    private MediaPlayerActivity play(boolean isLaunchVedio) {
        // Engine.calls is static and is cleared so each test sees only its own calls.
        Engine.calls.clear();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(URL)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra("url", URL).putExtra("isLaunchVedio", isLaunchVedio);
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surface);
        // The fake surface holder does not create a surface by itself, so the test calls
        // surfaceCreated on each registered callback.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        ShadowLooper.idleMainLooper();
        activity.onVideoSizeChanged(null, 64, 64);
        return activity;
    }

    @Test
    public void launchVideoShowsSkipAndSkippingFinishesWithoutTellingTheGame() {
        MediaPlayerActivity activity = play(true);
        View skip = activity.findViewById(R.id.skip_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertTrue(activity.isFinishing());
        // Skipping finishes the screen but sends no vedioFinished() to the engine.
        assertFalse(Engine.received("vedioFinished()"));
    }

    @Test
    public void otherVideoHidesSkipAndItsEndTellsTheGame() {
        MediaPlayerActivity activity = play(false);
        assertEquals(View.GONE, activity.findViewById(R.id.skip_skip).getVisibility());
        assertFalse(activity.isFinishing());
        // 1100 ms is past the 1000 ms duration, so playback completes.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertTrue(Engine.received("vedioFinished()"));
    }
}
