/*
 * Sends each touch to a ScaleGestureDetector, when scaling is enabled, and to a GestureDetector.
 * These turn pinches, double taps and drags into zoomTo and panBy on ImageViewTouchBase, which
 * clamps the zoom and keeps the picture in view. A confirmed single tap goes to the listener. Each
 * touch also tells the parent whether it may take the gesture: while zoomed in, it may not.
 */
package com.video.editor.gallery.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A picture that zooms with two fingers or a double tap, moves with one finger while zoomed, and
 * reports single taps.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    public interface OnImageViewTouchSingleTapListener {
        void onSingleTap();
    }

    /**
     * The zoom a double tap jumps to from the fitted view; ImageViewTouchBase keeps it within its
     * range of 1 to 4.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean scaleEnabled = true;
    private boolean doubleTapEnabled = true;
    private OnImageViewTouchSingleTapListener singleTapListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom is the current scale times the pinch's step factor, centred on the fingers;
                // zoomTo clamps the result.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Only single-tap confirm, double tap and scroll are handled here; other gestures are
        // ignored.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scaleEnabled && doubleTapEnabled) {
                    // Toggles between two states: any zoom above 1 goes back to 1, and the fitted
                    // view goes to 2.5 around the tapped point.
                    zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives the distance as the previous point minus the current one,
                // so the sign is flipped to move the picture with the finger. At zoom 1,
                // ImageViewTouchBase centres the picture again, which undoes the move.
                panBy(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        if (!enabled) {
            // Disabling also drops any zoom back to 1, so the picture can't be left zoomed with no
            // way to zoom out.
            zoomTo(1f, 0f, 0f);
        }
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        singleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scaling off, pinches are not seen, but double taps still pass to the gesture
        // detector, where the scaleEnabled check blocks them.
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        // While zoomed in, drags move the picture instead of swiping to the next card.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        // Every event is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }
}
