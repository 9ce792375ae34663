// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

public final class VibrateUtils {
    public static void b(long millis) { com.blankj.utilcode.util.VibrateUtils.vibrate(millis); }
}
