/*
 * Per-track state for the crop screen: thumbnail and display width for the strip, a player, and
 * the trim range in milliseconds. setRange is the one method that derives values. It sets duration
 * from end - start, computes clipEnd (capped at the track length) and rawEnd (uncapped) from
 * offset, then pushes the clip to the player. setPlayer has to run before setRange.
 */
package com.hw.photomovie.crop;

import android.graphics.Bitmap;

public class MusicInfo {
    private int width;
    private Bitmap thumb;
    private long duration;
    private int offset;
    private long sourceOffset;
    private int clipEnd;
    private int rawEnd;

    public MusicCropAudioPlayer getPlayer() {
        return player;
    }

    private MusicCropAudioPlayer player;
    private String name;
    private String path;
    private int startTime = 0;
    private int endTime;

    /**
     * Example: offset 2000, start 1000, end 6000 gives duration 5000 and offset + duration 7000.
     * With mDuration 6500, clipEnd becomes 6500 while rawEnd stays 7000.
     */
    public void setRange(int start, int end, long mDuration) {
        this.startTime = start;
        this.endTime = end;
        this.duration = end - start;
        if ((this.offset + duration) >= mDuration) {
            clipEnd = (int) mDuration;
        } else {
            clipEnd = (int) (offset + duration);
        }
        rawEnd = (int) (offset + duration);
        player.setClip(start, end);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Playback speed multiplier, 1 by default; it is only stored and returned here.
     */
    private float speed = 1;
    private long lastUpdate = 0;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPlayer(MusicCropAudioPlayer player) {
        this.player = player;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSourceOffset() {
        return sourceOffset;
    }

    public void setSourceOffset(long sourceOffset) {
        this.sourceOffset = sourceOffset;
    }

    public void setOffset(int ms) {
        this.offset = ms;
    }

    public void setClipEnd(int ms) {
        this.clipEnd = ms;
    }

    public void setRawEnd(int rawEnd) {
        this.rawEnd = rawEnd;
    }

    public void setName(String name) {
        this.name = name;
    }
}
