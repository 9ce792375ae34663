/*
 * Registers a global layout listener on the activity's decor view. The listener holds this
 * instance, since setListener keeps no reference to it. On each layout it compares the window's
 * visible height with the last one seen. A drop or rise of more than a fifth of the root height is
 * reported as the keyboard showing or hiding, with the difference in pixels.
 */
package com.base.common.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** Tells when the soft keyboard opens or closes over an activity, from the change of its window's visible height. */
public class SoftKeyBoardListener {
    private final View rootView;
    private final OnSoftKeyBoardChangeListener listener;
    /**
     * Last visible height seen; it stays 0 until the first layout, which only records it.
     */
    private int visibleHeight;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayout);
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity, listener);
    }

    private void onLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int height = r.height();
        // The first layout, and layouts without a height change, only record the height.
        if (visibleHeight == 0 || height == visibleHeight) {
            visibleHeight = height;
            return;
        }
        // a change smaller than this is a bar coming or going, not the keyboard
        int threshold = rootView.getHeight() / 5;
        // Example: a root 2000 px tall gives a threshold of 400; a visible height going from 1900
        // to 1100 shrinks by 800 and is reported as shown with 800.
        if (visibleHeight - height > threshold) {
            listener.keyBoardShow(visibleHeight - height);
        } else if (height - visibleHeight > threshold) {
            listener.keyBoardHide(height - visibleHeight);
        }
        // Stored even when the change was too small to report, so the next change is measured from
        // here.
        visibleHeight = height;
    }
}
