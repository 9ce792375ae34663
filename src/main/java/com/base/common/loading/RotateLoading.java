/*
 * Animates by redrawing itself. While started, each onDraw paints a 270-degree arc from the
 * current angle, moves the angle on by 10 degrees and asks for another frame. After stop() the
 * next draw paints nothing and schedules nothing. angle keeps its value, so a restart continues
 * from where the arc was.
 */
package com.base.common.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading spinner: between start() and stop() it draws a white arc that turns on every frame.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean started;
    private float angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 3 dp stroke, in pixels.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (started) {
            float inset = paint.getStrokeWidth();
            // Inset by the stroke width so the stroke stays inside the view's bounds.
            oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawArc(oval, angle, 270, false, paint);
            // Ten degrees per frame is one turn every 36 frames; the modulo keeps the angle within
            // 0..350.
            angle = (angle + 10) % 360;
            // Rescheduling only while started is what keeps the spinner turning and lets stop()
            // end it.
            postInvalidateOnAnimation();
        }
    }
}
