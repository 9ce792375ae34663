/*
 * Each getInstance call builds a new manager tied to one container and one TextureView;
 * setGestureEnabled attaches it to or detaches it from the container as its touch listener. Every
 * touch is fed to a ScaleGestureDetector, which scales the preview uniformly. A one-finger move
 * then shifts the preview by the raw finger movement since the previous event. When the config
 * flag is off the listener returns false, and touches go on to the container's own handling.
 */
package com.base.common.destureview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.base.common.utils.ConfigUtils;

/**
 * Touches on the preview container pinch the preview larger or smaller and drag it, while the
 * gestures are enabled and ConfigUtils.sIsCanPinchScreenToZoom allows it.
 */
public class GestureViewManager implements View.OnTouchListener {
    private final FrameLayout container;
    private final TextureView target;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Raw screen position of the previous event; it is updated on every event, so each move adds
     * only the new distance.
     */
    private float lastX, lastY;

    private GestureViewManager(Context context, FrameLayout container, TextureView target) {
        this.container = container;
        this.target = target;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The current X scale times the pinch factor, clamped to 0.5..3: at 2.5, a factor
                // of 1.4 gives 3.5, kept at 3.
                float scale = Math.max(0.5f, Math.min(3f, GestureViewManager.this.target.getScaleX() * detector.getScaleFactor()));
                GestureViewManager.this.target.setScaleX(scale);
                GestureViewManager.this.target.setScaleY(scale);
                return true;
            }
        });
    }

    public static GestureViewManager getInstance(Context context, FrameLayout container, TextureView target) {
        return new GestureViewManager(context, container, target);
    }

    public void setGestureEnabled(boolean enabled) {
        // Removing the listener, rather than checking a flag, leaves touches to the container's
        // normal handling while disabled.
        container.setOnTouchListener(enabled ? this : null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!ConfigUtils.sIsCanPinchScreenToZoom || target == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        // Only single-pointer moves pan, so a pinch does not also drag the view.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            target.setTranslationX(target.getTranslationX() + event.getRawX() - lastX);
            target.setTranslationY(target.getTranslationY() + event.getRawY() - lastY);
        }
        // Recorded for every event, touch down included, so the first move measures from where the
        // finger landed.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Consuming every touch keeps the rest of the gesture coming to this listener.
        return true;
    }
}
