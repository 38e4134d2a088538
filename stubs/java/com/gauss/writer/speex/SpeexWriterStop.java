/*
 * Stand-in for the Speex library's writer callback (com.gauss.writer.speex.SpeexWriterStop): called
 * once the recorder has finished writing its file.
 */
package com.gauss.writer.speex;

public interface SpeexWriterStop {
    void stop();
}
