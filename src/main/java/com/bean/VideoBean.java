/*
 * A mutable model of one clip: its source path, its timing, its media info and its display
 * settings (volume, alpha, speed, rotation, aspect ratio, transition icon). The two static fields
 * belong to no single clip, so they describe the whole edit. Setters store values as given, with
 * no checks. Keeping startTime, endTime and totalDuration consistent with each other is up to the
 * caller.
 */
package com.bean;

import com.arthenica.mobileffmpeg.MediaInformation;

/**
 * One clip of a video being edited. Times are in ms; startTime and endTime place the clip on the
 * timeline of all clips, whose length is totalDuration.
 */
public class VideoBean {
    /**
     * Static, so every clip shares the one value, and a second edit in the same process sees the
     * old total until it is set again.
     */
    public static long totalDuration;
    /**
     * Static, so there is one selection per process; it indexes whatever list holds the clips.
     */
    public static int selectedIndex;

    private String path;
    /**
     * Null until set; hasProcessedPath checks exactly this null.
     */
    private String processedPath;
    private long duration;
    private long startTime;
    private long endTime;
    private MediaInformation mediaInfo;
    /**
     * Volume, alpha and speed start at 1f, and this class offers only getters for them.
     */
    private float volume = 1f;
    private float alpha = 1f;
    private float speed = 1f;
    /**
     * Stays at 0 until setOriginalRatio is called.
     */
    private float originalRatio;
    private int rotation;
    private String ratioName;
    /**
     * Set only together with ratioName, through setRatio, so the two fields stay paired.
     */
    private float ratioValue;
    /**
     * hasTransition treats 0 as the only "no transition" value.
     */
    private int transitionIconRes;
    /**
     * False by default; this class offers only a getter for it.
     */
    private boolean placeholder;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean hasProcessedPath() {
        return processedPath != null;
    }

    public String getProcessedPath() {
        return processedPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public MediaInformation getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInformation mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public float getVolume() {
        return volume;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getSpeed() {
        return speed;
    }

    public float getOriginalRatio() {
        return originalRatio;
    }

    public void setOriginalRatio(float originalRatio) {
        this.originalRatio = originalRatio;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public String getRatioName() {
        return ratioName;
    }

    public float getRatioValue() {
        return ratioValue;
    }

    /** The aspect ratio the clip is shown at, by name ("original", "9:16"...) and as width / height. */
    public void setRatio(String ratioName, float ratioValue) {
        this.ratioName = ratioName;
        this.ratioValue = ratioValue;
    }

    public boolean hasTransition() {
        return transitionIconRes != 0;
    }

    public int getTransitionIconRes() {
        return transitionIconRes;
    }

    /** The icon of the transition over the cut after this clip, which the clip strip shows; 0 for none. */
    public void setTransitionIconRes(int transitionIconRes) {
        this.transitionIconRes = transitionIconRes;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }
}
