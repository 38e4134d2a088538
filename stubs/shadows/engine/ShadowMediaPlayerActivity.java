/*
 * The engine's stand-in for MediaPlayerActivity's native end-of-video call.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import com.ralrenor.enTCPanda.MediaPlayerActivity;

@Implements(MediaPlayerActivity.class)
public class ShadowMediaPlayerActivity extends ShadowActivity {

    @Implementation
    protected static void vedioFinished() {
        Engine.record("vedioFinished");
    }
}
