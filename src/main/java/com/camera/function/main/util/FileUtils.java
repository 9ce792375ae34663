/*
 * Resolves a named folder under the external storage root and asks for it to be created.
 */
package com.camera.function.main.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    // A folder of that name on the shared storage, made when missing.
    public static File getDirectory(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs also creates missing parent folders and does nothing when the folder already
        // exists.
        dir.mkdirs();
        return dir;
    }
}
