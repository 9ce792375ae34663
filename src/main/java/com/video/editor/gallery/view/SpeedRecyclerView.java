/*
 * Cuts every fling to 40% of its speed before RecyclerView handles it. It also pushes one
 * double-tap flag to the ImageViewTouch with id imageView inside each row: once when a row
 * attaches, and again for every attached row when the flag changes.
 */
package com.video.editor.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.cool.R;
import com.video.editor.gallery.view.imagezoom.ImageViewTouch;

/**
 * The card list: flings are slowed so that a swipe moves about one card, and it tells its
 * zoomable cards whether a double tap zooms.
 */
public class SpeedRecyclerView extends RecyclerView {
    /**
     * For example, a fling of 5000 px/s becomes 2000 px/s, and the int cast drops any fraction.
     */
    private static final float FLING_SCALE = 0.4f;

    private boolean doubleTapEnabled = true;

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * FLING_SCALE), (int) (velocityY * FLING_SCALE));
    }

    /**
     * The new flag is stored first so that rows attached later get it in onChildAttachedToWindow.
     */
    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
        // Rows already on screen would not be attached again, so the flag is applied to each of
        // them by calling the attach hook directly.
        for (int i = 0; i < getChildCount(); i++) {
            onChildAttachedToWindow(getChildAt(i));
        }
    }

    /**
     * Runs for every child RecyclerView attaches, and also from setDoubleTapEnabled, so it must be
     * safe to call again for the same row.
     */
    @Override
    public void onChildAttachedToWindow(View child) {
        // Rows without an ImageViewTouch under that id are left alone.
        View image = child.findViewById(R.id.imageView);
        if (image instanceof ImageViewTouch) {
            ((ImageViewTouch) image).setDoubleTapEnabled(doubleTapEnabled);
        }
    }
}
