// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

import android.app.Activity;

public final class ActivityUtils {
    public static Activity a() { return getTopActivity(); }
    public static Activity getTopActivity() { return com.blankj.utilcode.util.ActivityUtils.getTopActivity(); }
}
