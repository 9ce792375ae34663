/*
 * Passes the name to the common package-name check and returns that result unchanged.
 */
package com.video.editor.util;

import com.base.common.utils.JudgePackNameUtils;

/**
 * Lets the home screen's features run only in this app's own package.
 */
public class PackageCheckUtils {

    public static boolean isValid(String packageName) {
        return JudgePackNameUtils.isVideoEditorPackName(packageName);
    }
}
