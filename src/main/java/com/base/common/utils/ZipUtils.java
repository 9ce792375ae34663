/*
 * A static wrapper that unzips through this package, returns the files written and passes any
 * IOException up to the caller.
 */
package com.base.common.utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ZipUtils {

    /** Unzips into destDir (hands on to blankj's ZipUtils, which refuses entries that leave it). */
    public static List<File> unzipFile(String zipFilePath, String destDirPath) throws IOException {
        return com.blankj.utilcode.util.ZipUtils.unzipFile(zipFilePath, destDirPath);
    }
}
