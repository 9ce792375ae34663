// Stand-in for the GL pipeline's final render filter: keeps the canvas settings it is given
// (crop and display regions, background, ratio) and draws nothing.
package com.filter.more.filter;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * setHandler and setKeepFrames ignore their arguments; the four-value setters write through set,
 * which is static synchronized, so one lock is shared by every instance.
 */
public class TestFliter extends GlFilter {
    public final float[] cropRegion = {0f, 0f, 1f, 1f};
    public final float[] displayRegion = {0f, 0f, 1f, 1f};
    public final float[] backgroundColor = new float[4];
    public int backgroundMode;
    public Bitmap backgroundBitmap;
    public int ratioMode;
    public float ratio;
    public int segValue;

    public void setCropRegion(float left, float top, float right, float bottom) {
        set(cropRegion, left, top, right, bottom);
    }

    public void setDisplayRegion(float left, float top, float right, float bottom) {
        set(displayRegion, left, top, right, bottom);
    }

    public void setBackgroundColor(float r, float g, float b, float a) {
        set(backgroundColor, r, g, b, a);
    }

    public void setBackgroundMode(int mode) {
        backgroundMode = mode;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
    }

    public void applyRatioMode(int mode) {
        ratioMode = mode;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void applySegValue(int value) {
        segValue = value;
    }

    public void setHandler(Handler handler) {
    }

    public void setKeepFrames(boolean keepFrames) {
    }

    private static synchronized void set(float[] target, float a, float b, float c, float d) {
        target[0] = a;
        target[1] = b;
        target[2] = c;
        target[3] = d;
    }
}
