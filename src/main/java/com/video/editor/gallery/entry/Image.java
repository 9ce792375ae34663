/*
 * Mutable holder for one work, with no checks on its values. Duration stays 0 unless set:
 * listWorks never sets it, and readFavorites fills it from the database.
 */
package com.video.editor.gallery.entry;

/**
 * A saved work: its path, when it was added (seconds) and, for a video, its duration (ms).
 */
public class Image {
    private String path;
    private long time;
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
