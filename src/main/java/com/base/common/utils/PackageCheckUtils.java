/*
 * Delegates to JudgePackNameUtils, so it is true only for that one exact package name.
 */
package com.base.common.utils;

/**
 * Lets the editor's features run only in this app's own package.
 */
public class PackageCheckUtils {

    public static boolean checkPkgName(String packageName) {
        return JudgePackNameUtils.isVideoEditorPackName(packageName);
    }
}
