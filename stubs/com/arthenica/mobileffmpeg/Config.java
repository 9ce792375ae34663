// Stand-in for mobile-ffmpeg's Config: return codes and the statistics callback of the FFmpeg stand-in.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    static final String TAG = "mobile-ffmpeg";
    static volatile StatisticsCallback statisticsCallback;
    static volatile int lastReturnCode;

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static int getLastReturnCode() {
        return lastReturnCode;
    }

    /** The stand-in keeps no statistics between runs: nothing to reset. */
    public static void resetStatistics() {
    }
}
