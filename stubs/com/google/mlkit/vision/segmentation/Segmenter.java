// Stand-in for ML Kit's selfie Segmenter: masks each frame by its colour against the frame's border (see SegmentationMask).
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public class Segmenter {
    Segmenter() {
    }

    /**
     * The mask is computed synchronously on the calling thread, whereas ML Kit processes the frame
     * in the background.
     */
    public Task<SegmentationMask> process(InputImage image) {
        try {
            return new Task<>(new SegmentationMask(image.getBitmapInternal()), null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }
}
