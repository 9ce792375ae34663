/*
 * Returns the absolute path of a "fonts" folder under the app's external files dir and creates the
 * folder when it is missing; the result of mkdirs is not checked.
 */
package com.video.editor.util;

import android.content.Context;

import java.io.File;

public class TypefaceResourceUtils {
    public static String getFontDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "fonts");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
