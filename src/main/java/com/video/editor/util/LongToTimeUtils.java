/*
 * Formats a millisecond duration as zero-padded minutes and seconds.
 */
package com.video.editor.util;

/**
 * 时间格式化
 */

public class LongToTimeUtils {

    public static String formatTime(long time){
        long minute = time / (1000*60);//60000
        long secondTime = time % (1000*60);//60000
        // Example: 125000 ms gives minute 2 and second 5, so the result is 02:05; minutes past 99
        // print in full.
        int second = (int) Math.floor(secondTime/1000);
        String formatterTime = "";
        if(minute < 10){
            formatterTime += ""+ "0";
        }
        formatterTime += minute + ":";
        if(second < 10){
            formatterTime += "0";
        }
        return formatterTime += second;
    }
}
