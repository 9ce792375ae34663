package com.image.singleselector.entry;

// A photo or video of the media store; time is its DATE_ADDED in seconds.
public class Image {
    public String path;
    public long time;
    public String name;
    public long duration;

    public Image(String path, long time, String name, long duration) {
        this.path = path;
        this.time = time;
        this.name = name;
        this.duration = duration;
    }

    public long getTime() {
        return time;
    }
}
