/*
 * Holds one song's fields, fixed at construction. Only the playing flag can change afterwards,
 * through its setter.
 */
package com.base.common.music;

/**
 * One song of a music list: its file (or, for online lists, its name on the server), title,
 * album (online lists keep the size there), artist and duration in ms, and whether it is playing.
 */
public class Audios {
    private final String data;
    private final String title;
    private final String album;
    private final String artist;
    private final long duration;
    /**
     * False when created; changed only through setPlaying.
     */
    private boolean playing;

    public Audios(String data, String title, String album, String artist, long duration) {
        this.data = data;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.duration = duration;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
