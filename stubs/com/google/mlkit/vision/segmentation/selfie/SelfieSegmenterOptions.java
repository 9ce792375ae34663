// Stand-in for ML Kit's SelfieSegmenterOptions: the stand-in segments every frame on its own.
package com.google.mlkit.vision.segmentation.selfie;

public class SelfieSegmenterOptions {
    public static final int SINGLE_IMAGE_MODE = 2;

    public static class Builder {
        /**
         * The mode is dropped here rather than stored.
         */
        public Builder setDetectorMode(int mode) {
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions();
        }
    }
}
