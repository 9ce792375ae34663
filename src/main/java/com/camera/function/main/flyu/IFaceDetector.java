/*
 * Declares a face detector. Frames go in through detectFaces, given with their size, rotation,
 * mirroring and row stride. computeFacePoints fills a caller-supplied point array, scaling between
 * source and destination sizes, and returns an int.
 */
package com.camera.function.main.flyu;

import android.content.Context;
import android.graphics.PointF;

import com.camera.function.main.constant.Rotation;

public interface IFaceDetector {
    interface FaceDetectorListener {
        void onDetectionDone();
    }

    void onDetectionDone();

    void start2(Context context);

    void reset();

    void setDetectMode(int mode);

    void detectFaces(int width, int height, Rotation rotation, boolean mirror, byte[] data, int stride);

    int computeFacePoints(PointF[][] points, int dstWidth, int dstHeight, int srcWidth, int srcHeight);
}
