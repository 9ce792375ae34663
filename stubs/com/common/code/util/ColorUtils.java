// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

public final class ColorUtils {
    public static int b(String color) { return com.blankj.utilcode.util.ColorUtils.string2Int(color); }
}
