// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class ZipUtils {
    public static List<File> b(String zip, String destDir) throws IOException { return unzipFile(zip, destDir); }
    public static List<File> unzipFile(String zip, String destDir) throws IOException { return com.blankj.utilcode.util.ZipUtils.unzipFile(zip, destDir); }
}
