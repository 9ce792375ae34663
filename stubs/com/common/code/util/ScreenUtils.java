// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

import android.app.Activity;

public final class ScreenUtils {
    public static int a() { return com.blankj.utilcode.util.ScreenUtils.getAppScreenHeight(); }
    public static int c() { return com.blankj.utilcode.util.ScreenUtils.getScreenDensityDpi(); }
    public static int d() { return getScreenHeight(); }
    public static int e() { return getScreenWidth(); }
    public static void f(Activity activity) { com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity); }
    public static int getScreenHeight() { return com.blankj.utilcode.util.ScreenUtils.getScreenHeight(); }
    public static int getScreenWidth() { return com.blankj.utilcode.util.ScreenUtils.getScreenWidth(); }
}
