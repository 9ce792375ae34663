/*
 * Immutable pair of a file path and a duration, built by the picker's MediaStore query and read by
 * its grid.
 */
package com.lanbetec.imageselector.entry;

/** One picture or video of the device's media store; duration in ms, 0 for a picture. */
public class Image {
    private final String path;
    private final long duration;

    public Image(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
