/*
 * Loads an animation resource and plays it on the view at once, with its start held back by the
 * given offset in milliseconds.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public class AnimationUtils {
    public static void startAnimation(View view, Context context, int animRes, long startOffset) {
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(context, animRes);
        animation.setStartOffset(startOffset);
        view.startAnimation(animation);
    }
}
