/*
 * Posts to the main thread's looper, so the dialog can be requested from any thread, and builds it
 * on whatever activity is on top when the post runs.
 */
package com.camera.function.main.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.camera.s9.camera.R;

public class DialogHelper {
    /** Tells that a permission was denied for good and offers the app's settings, over the page once the permission screen has closed. */
    public static void showPermissionDeniedDialog() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // When no activity is on top, nothing is shown and the request is dropped.
            Activity activity = ActivityUtils.getTopActivity();
            if (activity != null) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.microphone_permission_denied_forever_message)
                        .setPositiveButton(R.string.permission_settings, (dialog, which) -> PermissionUtils.launchAppDetailsSettings())
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }
}
