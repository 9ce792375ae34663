// Stand-in for the GL pipeline's Resolution: a width and a height in pixels.
package com.util.egl;

public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
