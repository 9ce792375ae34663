// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

public final class ConvertUtils {
    public static int c(float dp) { return dp2px(dp); }
    public static int dp2px(float dp) { return com.blankj.utilcode.util.ConvertUtils.dp2px(dp); }
}
