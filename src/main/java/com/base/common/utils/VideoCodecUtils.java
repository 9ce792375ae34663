/*
 * Holds one static value shared across the whole process, with no methods or locking.
 */
package com.base.common.utils;

public class VideoCodecUtils {
    /** Length in ms of the video being edited, set by the player controls. */
    public static long SELECT_VIDEO_DURATION;
}
