/*
 * Adds getBitmapRect to the gallery's zoomable image view, so callers can tell where the picture
 * is drawn after fitting, zooming and panning.
 */
package com.image.singleselector.view.imagezoom;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * The gallery's zoomable picture, telling where on the view its picture is drawn.
 */
public class ImageViewTouch extends com.video.editor.gallery.view.imagezoom.ImageViewTouch {

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture's bounds as drawn (fitted, zoomed and moved), in view pixels; null without a picture. */
    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // Starts from the drawable's own size at the origin, and mapRect applies the matrix's
        // scale and shift: a 100x50 drawable scaled by 2 and shifted by 10 maps to
        // (10,10)-(210,110).
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        return rect;
    }
}
