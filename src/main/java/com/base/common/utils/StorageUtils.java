/*
 * Reads how much internal storage is free, in bytes, through StatFs on the data directory.
 */
package com.base.common.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    /** Bytes free for the app on the internal storage. */
    public static long getAvailableInternalSize() {
        // StatFs reads the file system that holds the data directory; getAvailableBytes counts
        // only blocks that apps may use.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
