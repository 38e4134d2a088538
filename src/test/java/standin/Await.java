package standin;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import engine.Engine;

/** Waits (up to 5 s, idling the main looper meanwhile) for what background threads bring. */
public class Await {

    /** The first request on the path whose body, raw or decoded, holds the text. */
    public static StandInServer.Request request(String path, String text) throws InterruptedException {
        // Up to 100 rounds 50 ms apart, about 5 s. Each round idles the main looper first, so
        // posted answers that lead to a request get to run.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            for (StandInServer.Request request : StandInServer.received(path)) {
                String seen = request.text();
                try {
                    // A body that does not decode as a form throws here, and then only its raw
                    // text is searched.
                    seen += request.form();
                } catch (IllegalArgumentException e) {
                    // a binary body
                }
                if (seen.contains(text)) {
                    return request;
                }
            }
        }
        throw new AssertionError("no request on " + path + " with " + text);
    }

    /** Waits until the condition holds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++, Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        // Checked once more, so a condition that came true during the last sleep still passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("waited 5 s in vain");
        }
    }

    /** Waits until the engine's stand-in has received the call. */
    public static void engine(String call) throws InterruptedException {
        for (int i = 0; i < 100 && !Engine.received(call); i++, Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        if (!Engine.received(call)) {
            throw new AssertionError("the engine did not receive " + call + " but " + Engine.calls);
        }
    }
}
