/*
 * Returns the path of the directory that FileUtils.getDirectory gives for the name "s9 camera".
 */
package com.camera.function.main.sendmsg;

import com.camera.function.main.util.FileUtils;

public class UsageStaUtil {

    private static final String className = "com.camera.function.main.sendmsg.UsageStaUtil";

    public static String getStatsDirPath() {
        return FileUtils.getDirectory("s9 camera").getPath();
    }
}
