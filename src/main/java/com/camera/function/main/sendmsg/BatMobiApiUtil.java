/*
 * Reads Settings.Secure "android_id" once and caches it in a static field for later calls.
 */
package com.camera.function.main.sendmsg;

import android.content.Context;
import android.provider.Settings;

public class BatMobiApiUtil {
    private static String androidId;

    public static String getAndroidId(Context context) {
        // A null result leaves the cache null, so the next call queries again.
        if (androidId == null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        return androidId;
    }
}
