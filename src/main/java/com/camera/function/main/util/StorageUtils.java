/*
 * Points at the CoolVideoEditor folder in the public DCIM directory, the folder DemoActivity saves
 * movies to, without creating it.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    public StorageUtils(Context context) {
    }

    public File getSaveFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CoolVideoEditor");
    }
}
