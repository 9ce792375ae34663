/*
 * Fills its padded area with a rounded rectangle in the set colour, then lets the image view draw
 * any image on top.
 */
package com.video.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A colour swatch: a rounded rectangle filled with its colour, under the image if it has one. */
public class XCRoundRectImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        // The radius is given in dp and stored in px. Example: 4 at density 2 gives 8. Until this
        // is called the radius is 0, so the corners are square.
        this.radius = radius * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Drawing the image after the fill puts it above the swatch.
        super.onDraw(canvas);
    }
}
