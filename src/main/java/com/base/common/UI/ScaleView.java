/*
 * Draws MAX_STEPS + 1 tick marks stepWidth apart, shifted so that the mark of nowStep sits under
 * the centre bar, and turns horizontal drags into whole steps. Touch down records the start x and
 * step. Every move derives a step from the distance dragged, and moveTo clamps it, redraws and
 * reports it divided by ten. Lifting or cancelling the finger reports onScaleStopped, so listeners
 * can tell a finished drag from the changes during it.
 */
package com.base.common.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.base.common.R;

/**
 * A ruler of marks from 0 to MAX_INDEX in steps of 0.1, a long mark every 0.5. Dragging moves the
 * ruler under the fixed centre line; the mark at the line is the index, reported on every change.
 */
public class ScaleView extends View {
    /**
     * Steps are tenths, so 35 is index 3.5 and indices run from 0.0 to 3.5.
     */
    private static final int MAX_STEPS = 35;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8 dp per step, in pixels.
     */
    private final float stepWidth = 8 * getResources().getDisplayMetrics().density;
    /**
     * Current position in tenths; moveTo keeps it within 0..MAX_STEPS.
     */
    private int nowStep;
    private int downStep;
    private float downX;
    private OnScaleChangeListener listener;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rounds to the nearest mark; the listener hears the new index as after a drag.
     */
    public void setNowIndex(double index) {
        // For 1.26 this is round(12.6) = 13, index 1.3; values below 0 or above 3.5 clamp to the
        // ends.
        moveTo((int) Math.round(index * 10));
    }

    private void moveTo(int step) {
        nowStep = Math.max(0, Math.min(MAX_STEPS, step));
        invalidate();
        if (listener != null) {
            // Reported even when the clamped step equals the old one, so setNowIndex always
            // notifies.
            listener.onScaleChanged(nowStep / 10.0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downStep = nowStep;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right lowers the step because the ruler follows the finger: from step
                // 10, a 20 px drag with stepWidth 8 px gives round(2.5) = 3, so step 7.
                int step = downStep - Math.round((event.getX() - downX) / stepWidth);
                // Only whole-step changes notify, not every pixel of movement.
                if (step != nowStep) {
                    moveTo(step);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onScaleStopped();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        int height = getHeight();
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i <= MAX_STEPS; i++) {
            // Mark i is drawn (i - nowStep) steps from the centre; marks outside the view are
            // still drawn and clipped.
            float x = centre + (i - nowStep) * stepWidth;
            // Every fifth mark (each 0.5) rises to a third of the height from the top, the others
            // to two thirds, all from the bottom edge.
            canvas.drawLine(x, height, x, i % 5 == 0 ? height / 3f : height * 2 / 3f, paint);
        }
        paint.setColor(ContextCompat.getColor(getContext(), R.color.theme_default_accent_color));
        // Drawn after the marks so the bar lies over them; it is twice the stroke width wide.
        canvas.drawRect(centre - paint.getStrokeWidth(), 0, centre + paint.getStrokeWidth(), height, paint);
    }

    public interface OnScaleChangeListener {
        void onScaleChanged(double index);

        void onScaleStopped();
    }
}
