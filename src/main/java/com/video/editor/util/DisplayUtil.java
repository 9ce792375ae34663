/*
 * Converts dp to pixels with the system display density and rounds, e.g. 10 dp at density 2.75
 * gives 28, since 27.5 rounds up.
 */
package com.video.editor.util;

import android.content.res.Resources;

public class DisplayUtil {
    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
