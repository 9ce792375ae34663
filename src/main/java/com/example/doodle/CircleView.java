/*
 * Draws nothing unless refresh has set shown, and hidePreview clears it again. setPosition takes
 * the gesture state's pan and zoom plus the picture's offset in the view, and each call redraws at
 * once. setPreviewAlpha only stores an alpha, and the ring changes only after applyAlpha copies it
 * into the paint. The picture size comes from the source bitmap, so that bitmap should match the
 * picture on the drawing canvas.
 */
package com.example.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The brush preview over the zoomable canvas: a ring as wide as the brush on screen (picture
 * pixels times the fit and the zoom), as opaque as the brush, at the centre of the shown picture.
 */
public class CircleView extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap source;
    private float posX, posY, zoom = 1, previewSize;
    private int offX, offY, previewAlpha = 255;
    private boolean shown;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        // The ring's line stays two density-independent pixels thick at any zoom.
        ring.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ring.setColor(0xffffffff);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    /** The ring follows the live zoom given to setPosition, so the saved paint scale is not needed. */
    public void setScale(float scale) {
    }

    public void setPreviewSize(float previewSize) {
        this.previewSize = previewSize;
    }

    public void setPreviewAlpha(int alpha) {
        previewAlpha = alpha;
    }

    public void applyAlpha() {
        ring.setAlpha(previewAlpha);
    }

    public void setPosition(float x, float y, float zoom, int offX, int offY) {
        posX = x;
        posY = y;
        this.zoom = zoom;
        this.offX = offX;
        this.offY = offY;
        invalidate();
    }

    public void refresh() {
        shown = true;
        invalidate();
    }

    public void hidePreview() {
        shown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown) return;
        // Without a source bitmap the view's own size is used for the picture, and the fit is 1.
        float w = source != null ? source.getWidth() : getWidth(), h = source != null ? source.getHeight() : getHeight();
        float fit = source != null ? Math.min(getWidth() / w, getHeight() / h) : 1;
        // Example: a 1000x500 picture in a 500x500 view gives fit 0.5, so it shows as 500x250;
        // with offX 0, offY 125, zoom 2 and no pan, the centre is ((0 + 250) * 2, (125 + 125) * 2)
        // = (500, 500).
        float cx = posX + (offX + w * fit / 2) * zoom, cy = posY + (offY + h * fit / 2) * zoom;
        // The radius is previewSize in picture pixels times fit and zoom, so previewSize 40 at fit
        // 0.5 and zoom 2 gives a 40 pixel radius.
        canvas.drawCircle(cx, cy, previewSize * fit * zoom, ring);
    }
}
