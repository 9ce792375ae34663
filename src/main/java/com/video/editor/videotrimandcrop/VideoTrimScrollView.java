/*
 * While scroll is false, both touch methods return false: the ScrollView neither takes a child's
 * drag nor scrolls itself, and children still get their events. The flag starts true and only
 * setScroll changes it, so a caller that turns it off must turn it back on.
 */
package com.video.editor.videotrimandcrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The list of range bars; setScroll(false) holds it still while a handle is dragged.
 */
public class VideoTrimScrollView extends ScrollView {
    private boolean scroll = true;

    public VideoTrimScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && skips super entirely while scrolling is off, so the ScrollView's own gesture
        // tracking sees none of those events.
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }
}
