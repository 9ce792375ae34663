/*
 * Caches the display size in pixels in static fields, which stay zero until initScreen runs with
 * an activity.
 */
package com.camera.function.main.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static int screenWidth;
    public static int screenHeight;

    public static void initScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
