/*
 * Runs face detection on camera preview frames. start2 launches a thread whose run sets
 * initialized, and until then detectFaces drops every frame. Each accepted frame is handled under
 * one shared lock: configure sizes a reduced detection buffer from the frame size and rotation,
 * JniEntry.a receives the frame and that buffer, and handleResult notifies the listener. reset
 * clears the cached sizes so that the next frame configures again.
 */
package com.camera.function.main.flyu.detect;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;

import com.camera.function.main.constant.Rotation;
import com.camera.function.main.flyu.IFaceDetector;
import com.camera.function.main.ui.CameraApplication;
import com.lemon.faceu.sdk.utils.JniEntry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FaceDetector implements IFaceDetector, Runnable{
    /**
     * These hold the frame size passed to the native call. A value of -1 means nothing is
     * configured yet, so the first frame always fails the equality check in configure.
     */
    int previewWidth = -1;
    int previewHeight = -1;
    int detectWidth = -1;
    int detectHeight = -1;
    /**
     * This holds the int from Rotation.asInt and is compared with the incoming rotation on every
     * frame.
     */
    int rotation = 0;
    boolean mirror = false;
    ByteBuffer buffer;
    IFaceDetector.FaceDetectorListener listener;
    Context context;
    /**
     * The lock is held for a whole detectFaces pass, so configure, the native call and the
     * listener callback never overlap between callers.
     */
    final Object lock = new Object();
    /**
     * Only run sets this, and run executes on the thread started in start2.
     */
    boolean initialized = false;
    boolean busy = false;

    static {
        try {
            // ABI check; the result is not used
            Build.CPU_ABI.contains("x86");
        } catch (Exception e) {}
    }

    public FaceDetector(FaceDetectorListener l) {
        super();
        this.listener = l;
    }




    @Override
    public void onDetectionDone(){

    }




    @Override
    public void start2(Context ctx) {
        this.context = ctx;
        Thread t = new Thread(this, "FaceDetector");
        t.start();
    }

    @Override
    public void reset() {
        // Setting the sizes back to -1 makes the next detectFaces reconfigure and allocate a new
        // buffer. Rotation and mirror keep their old values.
        previewHeight = -1;
        previewWidth = -1;
        buffer = null;
        detectWidth = -1;
        detectHeight = -1;
    }

    @Override
    public void setDetectMode(int mode) {
        onModeChanged(mode);
    }

    void onModeChanged(int mode) {

    }

    void configure(int width, int height, Rotation rotation, boolean mirror) {
        // This returns early when size and rotation match the last configured frame. A change of
        // mirror alone does not get past this check.
        if (previewWidth == width && previewHeight == height && this.rotation == rotation.asInt()) {
            return;
        }

        int logicWidth;
        int logicHeight;

        // Quarter turns swap the axes, so the detection size follows the upright image.
        if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
            logicWidth = height;
            logicHeight = width;
        } else {
            logicWidth = width;
            logicHeight = height;
        }


        float ratio = 16.f / 9.f;
        float r2 = ((float) logicHeight) / logicWidth;

        // Frames taller than 16:9 are pinned to a height of 1280, and all others to a width of
        // 720. For example, 1920x1080 at ROTATION_90 gives a logical size of 1080x1920. Here r2
        // equals 16/9, so the else branch sets 720x1280, and the division by 5 below makes it
        // 144x256.
        if (ratio < r2) {
            detectHeight = 1280;
            detectWidth = logicWidth * detectHeight / logicHeight;
        } else {
            detectWidth = 720;
            detectHeight = logicHeight * detectWidth / logicWidth;
        }
        this.rotation = rotation.asInt();
        if (CameraApplication.lowEndDevice) {
            this.previewWidth = width / 5;
            this.previewHeight = height / 5;
        }else {
            this.previewWidth = width;
            this.previewHeight = height;
        }

        this.detectWidth /= 5;
        this.detectHeight /= 5;
        this.mirror = mirror;
        // The buffer holds one byte per reduced pixel, so 144x256 gives 36864 bytes. A new buffer
        // replaces the old one on each reconfigure.
        buffer = ByteBuffer.allocateDirect(detectWidth * detectHeight).order(ByteOrder.nativeOrder());

    }

    @Override
    public void detectFaces(int width, int height, Rotation rotation, boolean mirror, byte[] data, int stride) {
        synchronized (lock) {
            if (!initialized) {
                return;
            }
            if (busy) {
                return;
            }

            // Low-end devices are dropped only after the initialized and busy checks.
            if (CameraApplication.lowEndDevice) {
                return;
            }
            // configure has to run first so that the sizes and buffer passed to the native call
            // match this frame.
            configure(width, height, rotation, mirror);
            JniEntry.a(data, previewWidth, previewHeight, this.rotation, this.mirror, this.buffer.array(), detectWidth, detectHeight);
            handleResult(buffer, stride);
        }
    }

    @Override
    public int computeFacePoints(PointF[][] ret, int dstWidth, int dstHeight, int srcWidth, int srcHeight) {
        final int offx = (dstWidth - srcWidth) / 2, offy = (dstHeight - srcHeight) / 2;
        return 0;
    }


    void handleResult(ByteBuffer buf, int stride) {
        busy = true;
        switch (stride) {

        }
        busy = false;
        listener.onDetectionDone();
    }
    @Override
    public void run() {
        initialized = true;
    }
}
