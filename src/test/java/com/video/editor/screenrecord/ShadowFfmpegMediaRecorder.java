/*
 * Makes MediaRecorder produce real files in tests. While a recording runs, an ffmpeg process
 * encodes a synthetic picture and a 440 Hz tone, in real time, to the path the app configured.
 * start builds the command from the recorder's configured video source, size, frame rate and
 * bitrate and launches the process. stop asks that process to quit and waits for it, and release
 * kills any process still alive. The process field is the only state linking the three calls.
 */
package com.video.editor.screenrecord;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test stand-in for the encoder and the devices behind MediaRecorder (Robolectric's shadow writes no file): from
 * start() to stop() Debian's ffmpeg writes the configured output in real time, a test pattern for the surface
 * and a tone for the microphone, at the set size, frame rate and bitrate.
 */
@Implements(MediaRecorder.class)
public class ShadowFfmpegMediaRecorder extends ShadowMediaRecorder {
    /**
     * The running encoder. It is set by start and read by stop and release.
     */
    private Process ffmpeg;

    @Implementation
    @Override
    protected void start() {
        // The superclass call is made first so the shadow's recorder state and its getters reflect
        // the started recorder.
        super.start();
        // Video input and H.264 output are added only when the source is a surface; otherwise the
        // output holds only AAC audio.
        boolean video = getVideoSource() == MediaRecorder.VideoSource.SURFACE;
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error"));
        if (video) {
            // -re makes ffmpeg read its generated input at its native rate, so the file's length
            // tracks the wall time between start and stop.
            command.addAll(List.of("-re", "-f", "lavfi", "-i", "testsrc2=size=" + getVideoWidth() + "x" + getVideoHeight() + ":rate=" + getVideoFrameRate()));
        }
        command.addAll(List.of("-re", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100"));
        if (video) {
            command.addAll(List.of("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-b:v", String.valueOf(getVideoEncodingBitRate())));
        }
        command.addAll(List.of("-c:a", "aac", getOutputPath()));
        try {
            // Output and errors are discarded so the process never blocks on a full pipe.
            ffmpeg = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            // Writing q to ffmpeg's standard input makes it stop reading and finish the file;
            // closing the stream ends its input.
            ffmpeg.getOutputStream().write('q');
            ffmpeg.getOutputStream().close();
            // Allows up to 20 seconds for the file to be finished, then kills the process.
            if (!ffmpeg.waitFor(20, TimeUnit.SECONDS)) {
                ffmpeg.destroyForcibly();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        // Only a process still running is killed, so release after a completed stop does nothing
        // more.
        if (ffmpeg != null && ffmpeg.isAlive()) {
            ffmpeg.destroyForcibly();
        }
    }
}
