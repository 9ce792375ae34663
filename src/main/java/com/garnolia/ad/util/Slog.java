/*
 * Both methods write the message to the debug log under the given tag and behave the same.
 */
package com.garnolia.ad.util;

import android.util.Log;

// The ad module's debug log.
public class Slog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
