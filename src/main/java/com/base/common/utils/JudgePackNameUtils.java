/*
 * Each check is one string comparison, with the constant as receiver so that a null package name
 * gives false rather than throwing.
 */
package com.base.common.utils;

/**
 * Tells which app of the shared code base is running, from its package name. Only this app,
 * com.video.editor.cool, is known: no package passes as one of the others.
 */
public class JudgePackNameUtils {
    private static final String VIDEO_EDITOR_PACKAGE = "com.video.editor.cool";

    public static boolean isVideoEditorPackName(String packageName) {
        return VIDEO_EDITOR_PACKAGE.equals(packageName);
    }

    public static boolean isNiceVideoEditorPackName(String packageName) {
        // False for every argument, null included.
        return false;
    }

    public static boolean isPosterMakerPackName(String packageName) {
        return false;
    }

    public static boolean isArtCamEditorPackName(String packageName) {
        return false;
    }

    public static boolean isPhotoEditorPackName(String packageName) {
        return false;
    }

    public static boolean isCutBgPackName(String packageName) {
        return false;
    }
}
