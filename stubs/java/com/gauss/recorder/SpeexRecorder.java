/*
 * Stand-in for the Speex library's recorder (com.gauss.recorder.SpeexRecorder), a microphone: once
 * recording has been switched on and off again, it writes what it heard to the file it was given
 * and calls the writer's stop.
 */
package com.gauss.recorder;

import java.io.FileOutputStream;
import java.io.IOException;
import com.gauss.writer.speex.SpeexWriterStop;

public class SpeexRecorder implements Runnable {

    /** What the microphone hears. */
    public static byte[] heard = "Speex   voice".getBytes();

    private final String path;
    private final SpeexWriterStop onStop;
    private boolean started;
    private boolean recording;

    public SpeexRecorder(String path, SpeexWriterStop onStop) {
        this.path = path;
        this.onStop = onStop;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized void setRecording(boolean recording) {
        this.recording = recording;
        started |= recording;
        notifyAll();
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                while (!started || recording) {
                    wait();
                }
            }
            FileOutputStream out = new FileOutputStream(path);
            out.write(heard);
            out.close();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
        onStop.stop();
    }
}
