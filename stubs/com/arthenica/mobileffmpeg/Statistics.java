// Stand-in for mobile-ffmpeg's Statistics: the progress ffmpeg reports while it runs.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /** Position reached in the output, in milliseconds. */
    public int getTime() {
        return time;
    }
}
