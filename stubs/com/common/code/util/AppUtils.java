// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

public final class AppUtils {
    public static String a() { return getAppPackageName(); }
    public static String getAppPackageName() { return com.blankj.utilcode.util.AppUtils.getAppPackageName(); }
}
