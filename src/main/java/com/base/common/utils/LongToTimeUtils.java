/*
 * Turns a millisecond count into a zero-padded minutes:seconds string, with timeParse handing
 * straight to formatTime.
 */
package com.base.common.utils;

public class LongToTimeUtils {


    /**
     * Formats milliseconds as mm:ss, e.g. 65000 gives "01:05"; minutes are not capped, so 6000000
     * gives "100:00".
     */
    public static String formatTime(long time) {

        long minute = time / 60000;

        long seconds = time % 60000;

        // Division of a long is already whole, so floor changes nothing: 65999 ms leaves 5999,
        // which gives second 5.
        int second = (int) Math.floor(seconds / 1000);

        String strMinute = "";
        String strSecond = "";

        if (minute < 10) {
            strMinute += "" + "0" + "";
        }

        strMinute += minute + ":";

        if (second < 10) {
            strSecond += "0" + "";
        }

        strMinute += strSecond + second;

        return strMinute;
    }

    public static String timeParse(long time) {
        return formatTime(time);
    }
}
