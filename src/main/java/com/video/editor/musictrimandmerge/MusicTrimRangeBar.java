/*
 * Subclasses the crop range bar to draw a length label and to adapt its listener to three plain
 * callbacks. listen turns each left or right handle change into a start or end call; a range
 * change calls start, then end, then released with both values, and the progress callback is
 * ignored. setTrimTimeText stores the label and invalidates so that dispatchDraw paints it again.
 */
package com.video.editor.musictrimandmerge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.hw.photomovie.crop.MusicCropRangeBar;

import java.util.function.BiConsumer;
import java.util.function.IntConsumer;

/**
 * The range bar of one trim slot: the crop range bar with the range's length written over it, its
 * handle moves reported as the slot's start and end, and on release the final range.
 */
abstract class MusicTrimRangeBar extends MusicCropRangeBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String trimTimeText = "";

    MusicTrimRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, for example 33 px when scaledDensity is 3, so the text follows the
        // user's font size.
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTrimTimeText(String text) {
        trimTimeText = text;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The label is centred between the two handles of the scroll panel and its baseline sits
        // one descent above the bottom. It draws nothing until setTrimTimeText replaces the empty
        // text.
        canvas.drawText(trimTimeText, (getScrollPanelLeft() + getScrollPanelRight()) / 2f,
                getHeight() - textPaint.descent(), textPaint);
    }

    void listen(IntConsumer start, IntConsumer end, BiConsumer<Integer, Integer> released) {
        super.setAudioTrimRangeBarListener(new IAudioTrimRangeBarListener() {
            @Override
            public void onRangeChanged(int startMs, int endMs) {
                start.accept(startMs);
                end.accept(endMs);
                released.accept(startMs, endMs);
            }

            @Override
            public void onLeftChanged(int ms) {
                start.accept(ms);
            }

            @Override
            public void onRightChanged(int ms) {
                end.accept(ms);
            }

            @Override
            public void onProgressChanged2(int ms) {
            }
        });
    }
}
