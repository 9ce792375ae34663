// Stand-in for mobile-ffmpeg's Config: return codes and the statistics callback of the FFmpeg stand-in.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    static final String TAG = "mobile-ffmpeg";
    static volatile StatisticsCallback statisticsCallback;
    static volatile Statistics statistics = new Statistics(0);

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void resetStatistics() {
        statistics = new Statistics(0);
    }
}
