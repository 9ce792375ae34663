/*
 * Keeps two rectangles in view coordinates: bounds, the video's area, and crop, which always lies
 * inside it. setCropRatio and setCropRect reset both rectangles. On ACTION_DOWN the touch code
 * decides what is held; each later move either shifts crop or resizes it from one corner, then
 * redraws. onDraw shades the band between bounds and crop and strokes crop, and getCropRect
 * returns a copy so callers can't change the internal rectangle.
 */
package com.video.editor.videotrimandcrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop rectangle drawn over the video: dragged inside to move it, by a corner to resize it,
 * always within the video's rectangle and, unless free, at a fixed width / height ratio.
 */
public class CropImageView extends View {
    private final RectF bounds = new RectF();
    private final RectF crop = new RectF();
    private final Paint shade = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A corner is grabbed within 24 dp on each axis, and twice this, 48 dp, is the smallest side
     * resize allows.
     */
    private final float touchSlop;
    /**
     * A value of 0 or below means free; the view starts free.
     */
    private float ratio = -1;
    /** 0..3 = the corner held (left-top, right-top, right-bottom, left-bottom), 4 = moving, -1 = none. */
    private int held = -1;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        // Black at alpha 0x99, about 60% opaque.
        shade.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * density);
    }

    public RectF getCropRect() {
        return new RectF(crop);
    }

    /** Bounds the crop by rect and makes it rect itself, free of any ratio. */
    public void setCropRect(RectF rect) {
        setCropRatio(rect, -1);
    }

    /** Bounds the crop by rect; ratio <= 0 is free (the whole rect), else the largest centred rectangle of that ratio. */
    public void setCropRatio(RectF rect, float ratio) {
        this.ratio = ratio;
        bounds.set(rect);
        crop.set(rect);
        if (ratio > 0) {
            // Fits the largest ratio box in rect. Example: 1000 x 600 at 16/9 gives min(1000,
            // 1066.7) = 1000 by 562.5, with 18.75 left above and below; at ratio 1 it gives 600 x
            // 600 with 200 on each side.
            float width = Math.min(rect.width(), rect.height() * ratio);
            float height = width / ratio;
            crop.set(rect.centerX() - width / 2, rect.centerY() - height / 2, rect.centerX() + width / 2, rect.centerY() + height / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path outside = new Path();
        // With EVEN_ODD the inner rectangle becomes a hole, so only the part of bounds outside
        // crop is shaded.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(bounds, Path.Direction.CW);
        outside.addRect(crop, Path.Direction.CW);
        canvas.drawPath(outside, shade);
        canvas.drawRect(crop, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                held = -1;
                // Corners are tested in order and a later match overwrites an earlier one, so when
                // crop is small enough for several corners to be in reach, the highest index wins.
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[i][0]) < touchSlop && Math.abs(y - corners[i][1]) < touchSlop) {
                        held = i;
                    }
                }
                // Moving is chosen only when no corner was hit.
                if (held < 0 && crop.contains(x, y)) {
                    held = 4;
                }
                lastX = x;
                lastY = y;
                // Returning false for a touch outside the crop lets it go to views below, and this
                // view gets none of the rest of that gesture.
                return held >= 0;
            case MotionEvent.ACTION_MOVE:
                if (held == 4) {
                    // Clamps the step so crop stays inside bounds: with crop.left 10 px from
                    // bounds.left, a drag of -30 moves only -10.
                    float dx = Math.max(bounds.left - crop.left, Math.min(bounds.right - crop.right, x - lastX));
                    float dy = Math.max(bounds.top - crop.top, Math.min(bounds.bottom - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                    // The last position is kept only for moving; resize uses the absolute touch
                    // point.
                    lastX = x;
                    lastY = y;
                } else if (held >= 0) {
                    resize(x, y);
                }
                invalidate();
                return true;
            default:
                // UP, CANCEL and any other action release what was held.
                held = -1;
                return true;
        }
    }

    /** Moves the held corner to (x, y); the opposite corner stays, the size keeps within bounds and the ratio. */
    private void resize(float x, float y) {
        // Corners 0 and 3 are on the left, and 0 and 1 are on top.
        boolean left = held == 0 || held == 3, top = held < 2;
        float fixedX = left ? crop.right : crop.left, fixedY = top ? crop.bottom : crop.top;
        float maxWidth = left ? fixedX - bounds.left : bounds.right - fixedX;
        float maxHeight = top ? fixedY - bounds.top : bounds.bottom - fixedY;
        float min = 2 * touchSlop;
        // The lower limit is applied first and the room to the edge of bounds last, so when the
        // room is smaller than min, the room wins, e.g. 30 against 48 gives 30.
        float width = Math.min(maxWidth, Math.max(min, Math.abs(x - fixedX)));
        float height = Math.min(maxHeight, Math.max(min, Math.abs(y - fixedY)));
        // Example with ratio 2, min 100, room 600 x 200 and a drag of 500 x 150: width = min(500,
        // 300) = 300, then min(min(600, 400), max(300, 200)) = 300, and height = 150.
        if (ratio > 0) {
            width = Math.min(width, height * ratio);
            // The floor min * max(1, ratio) keeps the shorter side at least min when ratio is 1 or
            // more; the cap maxHeight * ratio keeps the derived height inside bounds.
            width = Math.min(Math.min(maxWidth, maxHeight * ratio), Math.max(width, min * Math.max(1, ratio)));
            height = width / ratio;
        }
        // Rebuilds crop from the fixed corner, so the opposite corner never moves during a resize.
        crop.set(left ? fixedX - width : fixedX, top ? fixedY - height : fixedY, left ? fixedX : fixedX + width, top ? fixedY : fixedY + height);
    }
}
