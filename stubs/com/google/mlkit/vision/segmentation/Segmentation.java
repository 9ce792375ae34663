// Stand-in for ML Kit's Segmentation entry point.
package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

public class Segmentation {
    /**
     * The options are ignored here, unlike ML Kit.
     */
    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter();
    }
}
