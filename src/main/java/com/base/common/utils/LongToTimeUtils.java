package com.base.common.utils;

/**
 * Formats milliseconds as mm:ss, like the first commit's copies in com.video.editor.util,
 * com.hw.photomovie.audioplayer and com.lanbetec.imageselector.utils: 125000 gives "02:05".
 */
public class LongToTimeUtils {

    public static String formatTime(long time) {
        long minute = time / 60000;
        long second = time % 60000 / 1000;
        return (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second;
    }

    public static String timeParse(long time) {
        return formatTime(time);
    }

    public static String formatDuration(long time) {
        return formatTime(time);
    }

    public static String getVideoDuration(long time) {
        return formatTime(time);
    }
}
