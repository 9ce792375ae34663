/*
 * Places the picture with three matrices. baseMatrix fits it to the view, userMatrix holds the
 * user's zoom and pan, and drawMatrix is base followed by user, which is what gets drawn. fit()
 * rebuilds the base whenever the picture, the size or the display type changes. zoomTo and panBy
 * change only the user matrix. Every change ends in apply(), which measures the drawn bounds and
 * shifts both the user and draw matrices so the picture is centred or has no gap at an edge.
 */
package com.video.editor.gallery.view.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows its picture through a matrix: fitted into the view, then zoomed and moved by the user,
 * always kept centred or filling the view.
 */
public class ImageViewTouchBase extends AppCompatImageView {
    /** FIT_TO_SCREEN scales the picture up or down to fit the view; unset, it is only scaled down. */
    public enum DisplayType { FIT_TO_SCREEN }

    /**
     * Upper limit of the user's zoom; the lower limit is 1, the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * Rebuilt by fit() from the view size and the drawable size; never changed by gestures.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Only ever scaled uniformly and translated, so its scale X value is the user's zoom.
     */
    private final Matrix userMatrix = new Matrix();
    /**
     * Recomputed in full by apply() on each change; never built up across calls.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch space for getValues, reused to avoid allocating on each touch.
     */
    private final float[] values = new float[9];
    private DisplayType displayType;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls the superclass directly because this class's setScaleType ignores every call.
        super.setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        fit();
    }

    /** The picture is placed by the matrix alone. */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can set a drawable from XML before this class's fields are
        // set, when userMatrix is still null. A new picture drops the old zoom and pan.
        if (userMatrix != null) {
            userMatrix.reset();
            fit();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits only when the size or position changed, so a plain relayout keeps the user's
        // zoom.
        if (changed) {
            fit();
        }
    }

    /** The user's zoom: 1 when the picture is shown fitted. */
    protected float getScale() {
        userMatrix.getValues(values);
        // Reads only the user matrix, so the fit scale never counts: 1 always means fitted.
        return values[Matrix.MSCALE_X];
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        // Clamps the target to the range 1 to 4, then divides by the current zoom because
        // postScale multiplies. At zoom 2, a request for 10 is clamped to 4, which gives a factor
        // of 2.
        float factor = Math.max(1f, Math.min(MAX_SCALE, scale)) / getScale();
        userMatrix.postScale(factor, factor, centerX, centerY);
        apply();
    }

    protected void panBy(float dx, float dy) {
        // The shift added here may be undone by apply(), which keeps the picture inside the view.
        userMatrix.postTranslate(dx, dy);
        apply();
    }

    /**
     * Only the base matrix is reset here; the user's zoom and pan are kept and applied on top.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        int width = getWidth(), height = getHeight();
        baseMatrix.reset();
        // With no drawable, an unmeasured view or a drawable with no intrinsic size, the base
        // stays the identity.
        if (drawable != null && width > 0 && height > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float scale = Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
            // Without FIT_TO_SCREEN the picture is only scaled down. For a 1080×1920 view and a
            // 540×960 picture, the fit scale of 2 is cut to 1.
            if (displayType != DisplayType.FIT_TO_SCREEN) {
                scale = Math.min(scale, 1f);
            }
            baseMatrix.postScale(scale, scale);
            // Centres the scaled picture: in that example, (1080 - 540) / 2 = 270 across and (1920
            // - 960) / 2 = 480 down.
            baseMatrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f, (height - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        apply();
    }

    /**
     * Must run after any change to either matrix, since only drawMatrix is drawn.
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the user's zoom and pan after the fit, so zoom centres given in view
        // pixels line up with the screen.
        drawMatrix.postConcat(userMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            // The bounds are measured in view coordinates after both matrices are applied.
            float dx = keepInView(rect.left, rect.right, getWidth());
            float dy = keepInView(rect.top, rect.bottom, getHeight());
            // The fix goes into userMatrix too, so the next gesture starts from the corrected
            // place.
            userMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    /** The shift that centres a picture smaller than the view, or closes a gap at an edge of a larger one. */
    private static float keepInView(float start, float end, int size) {
        // A picture that fits is centred. Across a 1000 px view, bounds 100 to 500 give (1000 -
        // 100 - 500) / 2 = 200, which moves them to 300 to 700.
        if (end - start <= size) {
            return (size - start - end) / 2f;
        }
        // A larger picture is only moved to close a gap. With its left edge at 50 it moves by -50;
        // with its right edge short of the view it moves by the missing amount.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
