// Stand-in for the GL pipeline's EGL window surface: holds the output Surface and draws nothing.
package com.util.egl;

import android.view.Surface;

public class EncoderSurface {
    private final Surface surface;

    public EncoderSurface(Surface surface) {
        this.surface = surface;
    }

    public void makeCurrent() {
    }

    public void setPresentationTime(long time) {
    }

    public void swapBuffers() {
    }

    public void releaseSurface() {
        surface.release();
    }
}
