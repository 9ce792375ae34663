// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

import java.io.File;
import java.util.List;

public final class FileUtils {
    public static String A(String path) { return getFileName(path); }
    public static String B(String path) { return com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(path); }
    public static boolean H(File file) { return isFileExists(file); }
    public static boolean I(String path) { return isFileExists(path); }
    public static List<File> K(File dir) { return com.blankj.utilcode.util.FileUtils.listFilesInDir(dir); }
    public static List<File> N(String dir) { return listFilesInDir(dir); }
    public static boolean a(File src, File dest) { return com.blankj.utilcode.util.FileUtils.copy(src, dest); }
    public static boolean c(String src, String dest) { return copy(src, dest); }
    public static boolean i(String path) { return com.blankj.utilcode.util.FileUtils.createFileByDeleteOldFile(path); }
    public static boolean l(String path) { return com.blankj.utilcode.util.FileUtils.createOrExistsFile(path); }
    public static boolean n(String path) { return delete(path); }
    public static boolean p(String dir) { return com.blankj.utilcode.util.FileUtils.deleteAllInDir(dir); }
    public static boolean copy(String src, String dest) { return com.blankj.utilcode.util.FileUtils.copy(src, dest); }
    public static boolean copyFile(String src, String dest) { return copy(src, dest); }
    public static boolean delete(String path) { return com.blankj.utilcode.util.FileUtils.delete(path); }
    public static boolean deleteFile(String path) { return delete(path); }
    public static boolean deleteFilesInDir(String dir) { return com.blankj.utilcode.util.FileUtils.deleteFilesInDir(dir); }
    public static String getFileName(String path) { return com.blankj.utilcode.util.FileUtils.getFileName(path); }
    public static long getFileSize(String path) { return com.blankj.utilcode.util.FileUtils.getLength(path); }
    public static boolean isFileExists(File file) { return com.blankj.utilcode.util.FileUtils.isFileExists(file); }
    public static boolean isFileExists(String path) { return com.blankj.utilcode.util.FileUtils.isFileExists(path); }
    public static boolean isFilePathExists(String path) { return isFileExists(path); }
    public static List<File> listFilesInDir(String dir) { return com.blankj.utilcode.util.FileUtils.listFilesInDir(dir); }
}
