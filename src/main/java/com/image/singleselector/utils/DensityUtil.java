/*
 * Converts dp to pixels by multiplying by the display density, e.g. 8 dp at density 2.5 gives 20
 * px.
 */
package com.image.singleselector.utils;

import android.content.Context;

public class DensityUtil {
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
