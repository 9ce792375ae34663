// Stand-in for editlibrary's RecyclingTransitionView: a plain view; reset drops its running transition.
package com.edit.editlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RecyclingTransitionView extends View {
    public RecyclingTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        clearAnimation();
    }
}
