// Stand-in for ML Kit's SegmentationMask: a pixel is foreground (1) when its colour differs clearly from the mean border colour, else 0.
package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SegmentationMask {
    private static final int MIN_DIFFERENCE = 64;
    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    SegmentationMask(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width, y = i / width;
            if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                r += Color.red(pixels[i]);
                g += Color.green(pixels[i]);
                b += Color.blue(pixels[i]);
                n++;
            }
        }
        buffer = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.nativeOrder());
        for (int p : pixels) {
            // The per-channel distances to the border mean are added up: with a border mean of
            // (100,100,100), a pixel of (130,140,100) scores 70, which is above 64, so the pixel
            // is foreground.
            long difference = Math.abs(Color.red(p) - r / n) + Math.abs(Color.green(p) - g / n) + Math.abs(Color.blue(p) - b / n);
            // Values are only 0 or 1, never the graded confidences ML Kit gives between them.
            buffer.putFloat(difference > MIN_DIFFERENCE ? 1f : 0f);
        }
        buffer.rewind();
    }

    /** width * height confidences as floats, row by row. */
    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
