// Stand-in for the relocated copy of GestureViews' GestureFrameLayout: hands on to
// com.alexvasilkov:gesture-views (pinch to zoom and pan its one child).
package com.doodle.gesture.views;

import android.content.Context;
import android.util.AttributeSet;

public class GestureFrameLayout extends com.alexvasilkov.gestures.views.GestureFrameLayout {
    public GestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
