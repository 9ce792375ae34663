/*
 * Shows a toast-like message as a PopupWindow pinned near the bottom of a window's decor view,
 * then closes it with a task posted on that same view after the given delay. The cast in showToast
 * needs the root of the toast layout to be a TextView.
 */
package com.base.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.common.R;

/**
 * A toast drawn in a popup over the given window's decor view, for the given time in ms.
 */
public class ToastDialogUtils {
    /**
     * Delays in ms that callers pass as showToast's duration: short, then long.
     */
    public static final int Toast_SHORT = 2000;
    public static final int Toast_LENGTH = 3500;

    public static void showToast(Context context, View decorView, String message, int duration) {
        TextView textView = (TextView) View.inflate(context, R.layout.toast_dialog, null);
        textView.setText(message);
        final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom-centre gravity, so the y offset taken from the dimension resource lifts the popup
        // above the bottom edge.
        popup.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                context.getResources().getDimensionPixelSize(R.dimen.toast_dialog_bottom_offset));
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The popup may already be gone, for example when its window has closed. So it is
                // checked first, and any exception from dismiss is swallowed.
                if (popup.isShowing()) {
                    try {
                        popup.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, duration);
    }
}
