// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

import java.io.File;

public final class FileIOUtils {
    public static String c(File file) { return readFile2String(file); }
    public static String e(String path) { return com.blankj.utilcode.util.FileIOUtils.readFile2String(path); }
    public static boolean i(File file, String content) { return writeFileFromString(file, content); }
    public static boolean k(String path, String content) { return writeFileFromString(path, content); }
    public static String readFile2String(File file) { return com.blankj.utilcode.util.FileIOUtils.readFile2String(file); }
    public static String readFileToString(File file) { return readFile2String(file); }
    public static boolean writeFileFromString(File file, String content) { return com.blankj.utilcode.util.FileIOUtils.writeFileFromString(file, content); }
    public static boolean writeFileFromString(String path, String content) { return com.blankj.utilcode.util.FileIOUtils.writeFileFromString(path, content); }
}
