package com.video.editor.gallery.utils;

import android.content.Context;

/**
 * Converts dp to px by multiplying by the display density: 10 dp at density 3 gives 30.
 */
public class DensityUtil {
    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
