/*
 * Draws four bars in seven equal slots, with a bar in every even slot. While started, each draw
 * advances step and schedules the next redraw 80 ms later, making a loop. The loop ends at the
 * first draw after startDraw turns false.
 */
package com.video.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Bars that rise and fall while music plays and stand still otherwise. */
public class Indicator extends View {
    private static final int BARS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean startDraw;
    private int step;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF5A36);
    }

    public void setIsStartDraw(boolean startDraw) {
        this.startDraw = startDraw;
        invalidate();
    }

    public void release() {
        // There is no invalidate here. The pending delayed redraw draws the still bars and does
        // not reschedule.
        startDraw = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a width of 70 gives 10 px slots, so the bars span 0–10, 20–30, 40–50 and 60–70.
        float width = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // The level swings between 0.1 and 1.0 of the height. The i * 3 offset puts the bars
            // out of step, and still bars stand at 0.3.
            double level = startDraw ? 0.55 + 0.45 * Math.sin((step + i * 3) / 3.0) : 0.3;
            canvas.drawRect(i * 2 * width, (float) (getHeight() * (1 - level)), (i * 2 + 1) * width, getHeight(), paint);
        }
        if (startDraw) {
            step++;
            postInvalidateDelayed(80);
        }
    }
}
