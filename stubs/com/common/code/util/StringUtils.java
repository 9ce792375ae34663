// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

public final class StringUtils {
    public static String b(String s) { return com.blankj.utilcode.util.StringUtils.upperFirstLetter(s); }
}
