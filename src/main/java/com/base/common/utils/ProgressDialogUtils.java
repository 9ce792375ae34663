/*
 * Keeps at most one dialog in a static field and drives it from a main-thread Handler. Showing a
 * new dialog first dismisses the old one and its pending updates. It then posts a runnable that
 * sets the bar from the elapsed time every 100 ms. dismissProgressDialog may be called from any
 * thread; off the main thread it reposts itself there.
 */
package com.base.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * One modal progress dialog for jobs that report no progress: its bar runs up to 99 % over the
 * expected duration and waits there until the job dismisses it.
 */
public class ProgressDialogUtils {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the dialog, and so its context, until dismissProgressDialog runs.
     */
    private static VideoProgressDialog sDialog;

    /**
     * Must run on the main thread, since it builds and shows a dialog directly.
     */
    public static void showProgressDialogWithDuration(Context context, int durationMs, String message) {
        dismissProgressDialog();
        final VideoProgressDialog dialog = new VideoProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
        sDialog = dialog;
        final long start = SystemClock.uptimeMillis();
        // A zero or negative duration becomes 1 ms, so the bar jumps to 99 instead of dividing by
        // zero.
        final long duration = Math.max(1, durationMs);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: 10000 ms expected and 2500 ms elapsed gives 2500 × 100 / 10000 = 25;
                // from 9900 ms on it stays at 99.
                int progress = (int) Math.min(99, (SystemClock.uptimeMillis() - start) * 100 / duration);
                dialog.setProgress(progress);
                if (progress < 99) {
                    // Updating stops at 99; the bar then holds there until dismissal.
                    sHandler.postDelayed(this, 100);
                }
            }
        });
    }

    public static void dismissProgressDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(ProgressDialogUtils::dismissProgressDialog);
            return;
        }
        // Drops every pending message of the shared handler, the progress runnable included,
        // before the dialog goes.
        sHandler.removeCallbacksAndMessages(null);
        if (sDialog != null) {
            try {
                // An exception while dismissing is ignored, and the field is cleared anyway.
                sDialog.dismiss();
            } catch (Exception ignored) {
            }
            sDialog = null;
        }
    }
}
