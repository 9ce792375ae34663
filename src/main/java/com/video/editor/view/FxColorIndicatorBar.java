/*
 * Maps times to x linearly from the left padding, rangeWidth pixels for duration, and draws
 * shading and the position line over the scrolled thumbnails. A touch down chooses what the
 * gesture moves, and each later event of it moves that value and reports it to the listener. The
 * live trim values and a kept copy are separate so edits can be rolled back; setDuration must come
 * before initBar, which copies the duration into both ends.
 */
package com.video.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A strip of video thumbnails spanning rangeWidth pixels for the whole duration, with a line at
 * the playback position and the part outside the trim range shaded. Dragging near a trim edge
 * moves that edge; dragging elsewhere moves the line. cancel() puts the trim range back to where
 * the last confirm() left it.
 */
public class FxColorIndicatorBar extends RecyclerView {
    private final Paint linePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private IFxIndicatorBarListener listener;
    private int rangeWidth;
    private long duration;
    /**
     * trimStart and trimEnd follow the finger; keptStart and keptEnd are what cancel() restores.
     */
    private long trimStart, trimEnd, keptStart, keptEnd;
    private int progress;
    /**
     * 0 moves the position line, 1 the trim start, 2 the trim end; chosen again on each touch
     * down.
     */
    private int dragging;

    public FxColorIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(4);
        shadePaint.setColor(0x99000000);
    }

    public void setVideoTrimRangeBarListener(IFxIndicatorBarListener listener) {
        this.listener = listener;
    }

    public void initBar() {
        progress = 0;
        trimStart = keptStart = 0;
        trimEnd = keptEnd = duration;
    }

    public void setRangeWidth(int rangeWidth) {
        this.rangeWidth = rangeWidth;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTrimStartTime(long time) {
        // Setting from code also moves the kept copy, so a later cancel() won't undo it.
        trimStart = keptStart = time;
        invalidate();
    }

    public void setTrimEndTime(long time) {
        trimEnd = keptEnd = time;
        invalidate();
    }

    public long getTrimStartTime() {
        return trimStart;
    }

    public long getTrimEndTime() {
        return trimEnd;
    }

    public void setProgress(int position) {
        progress = position;
        invalidate();
    }

    public void confirm() {
        keptStart = trimStart;
        keptEnd = trimEnd;
    }

    public void cancel() {
        trimStart = keptStart;
        trimEnd = keptEnd;
        invalidate();
    }

    private float toX(long time) {
        // Zero duration puts every time at the left padding. Example: rangeWidth 600, duration
        // 30000, time 15000 gives padding plus 300.
        return getPaddingLeft() + (duration > 0 ? time * rangeWidth / (float) duration : 0);
    }

    private int toTime(float x) {
        // Inverse of toX, clamped to 0..duration; a zero rangeWidth is treated as 1 to avoid
        // dividing by zero.
        return (int) Math.max(0, Math.min(duration, (x - getPaddingLeft()) * duration / Math.max(1, rangeWidth)));
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super.draw so the shading and the line lie over the thumbnail children.
        super.draw(canvas);
        int h = getHeight();
        canvas.drawRect(getPaddingLeft(), 0, toX(trimStart), h, shadePaint);
        canvas.drawRect(toX(trimEnd), 0, toX(duration), h, shadePaint);
        canvas.drawLine(toX(progress), 0, toX(progress), h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float slop = getResources().getDisplayMetrics().density * 12;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Being within 12 dp of the start edge wins over the end edge, so when both are close,
            // as in an empty range, the start is taken.
            dragging = Math.abs(x - toX(trimStart)) < slop ? 1 : Math.abs(x - toX(trimEnd)) < slop ? 2 : 0;
        }
        int time = toTime(x);
        // Without a listener nothing moves; a cancelled gesture changes nothing either.
        if (listener != null && event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            if (dragging == 1) {
                // The start never passes the end, nor the end the start, so the range can shrink
                // to zero but not invert.
                trimStart = Math.min(time, trimEnd);
                listener.onTrimStartChanged((int) trimStart);
            } else if (dragging == 2) {
                trimEnd = Math.max(time, trimStart);
                listener.onTrimEndChanged((int) trimEnd);
            } else {
                progress = time;
                listener.onFxIndicatorChanged(time);
            }
        }
        invalidate();
        // Always consumes the touch so the move and up events of the same gesture arrive here.
        return true;
    }

    public interface IFxIndicatorBarListener {
        void onFxIndicatorChanged(int position);

        void onTrimStartChanged(int position);

        void onTrimEndChanged(int position);
    }
}
