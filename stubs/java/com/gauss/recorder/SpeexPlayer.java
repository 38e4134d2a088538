/*
 * Stand-in for the Speex library's player (com.gauss.recorder.SpeexPlayer), a speaker: it reads the
 * clip file it was given, "plays" it for 200 ms (not counting pauses, cut short by stopPlay) on its
 * own thread, then reports onProgress(100) to the listener. It records what it was given and asked.
 */
package com.gauss.recorder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.RecoverySystem;

public class SpeexPlayer {

    public static final List<String> log = new ArrayList<String>();

    private final String path;
    private final RecoverySystem.ProgressListener listener;
    private boolean paused;
    private boolean stopped;

    public SpeexPlayer(String path, RecoverySystem.ProgressListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void startPlay() {
        try {
            record("play " + Arrays.toString(Files.readAllBytes(Paths.get(path))));
        } catch (Exception e) {
            record("play failed " + e);
        }
        new Thread(() -> {
            try {
                synchronized (this) {
                    for (long left = 200; left > 0 && !stopped;) {
                        boolean wasPaused = paused;
                        long start = System.currentTimeMillis();
                        wait(wasPaused ? 0 : left);
                        left -= wasPaused ? 0 : System.currentTimeMillis() - start;
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
            listener.onProgress(100);
        }).start();
    }

    public synchronized void pausePlay() {
        record("pause");
        paused = true;
        notifyAll();
    }

    public synchronized void resumePlay() {
        record("resume");
        paused = false;
        notifyAll();
    }

    public synchronized void stopPlay() {
        record("stop");
        stopped = true;
        notifyAll();
    }

    private static void record(String what) {
        synchronized (log) {
            log.add(what);
        }
    }
}
