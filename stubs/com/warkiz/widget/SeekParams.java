// Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget, not served): the stop the thumb is on.
package com.warkiz.widget;

public class SeekParams {
    /**
     * Only the stop is kept here, while the real class also carries the progress and the tick
     * text.
     */
    public final int thumbPosition;

    SeekParams(int thumbPosition) {
        this.thumbPosition = thumbPosition;
    }
}
