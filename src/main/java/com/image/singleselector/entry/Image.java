/*
 * Mutable holder for one media entry: public path, time, name and duration fields with accessors,
 * plus a view type and a date string that place it in a day-grouped grid.
 */
package com.image.singleselector.entry;

// A photo or video of the media store; time is its DATE_ADDED in seconds. In the timeline grid a
// row of view type 0 is a day's header, whose date is "MMM dd yyyy".
public class Image {
    public String path;
    public long time;
    public String name;
    public long duration;
    private int viewType;
    private String date;

    /**
     * Every field starts at null or 0, so an entry built here has view type 0 until setViewType
     * changes it.
     */
    public Image() {
    }

    public Image(String path, long time, String name, long duration) {
        this.path = path;
        this.time = time;
        this.name = name;
        this.duration = duration;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
