/*
 * Network availability is the negation of NetworkUtil.isNetworkUnavailable. dp are converted to
 * pixels rounded to the nearest whole one, e.g. 3 dp at density 1.5 is 4.5 px and rounds to 5.
 */
package com.liblauncher.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.base.common.net.NetworkUtil;

public class Utilities {
    public static boolean isNetworkAvailable(Context context) {
        return !NetworkUtil.isNetworkUnavailable(context);
    }

    public static int pxFromDp(int dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}
