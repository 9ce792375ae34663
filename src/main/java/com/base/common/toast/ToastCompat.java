/*
 * Wraps one platform Toast built on the application context, so the toast holds that context
 * rather than the caller's. Every instance method passes straight through to it.
 */
package com.base.common.toast;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

// A Toast that is created and shown on the application context.
public class ToastCompat {
    /**
     * 64 dp in pixels from the system density, computed once when the class loads; setGravity
     * takes its offset as an argument instead.
     */
    public static int yOffset = (int) (64 * Resources.getSystem().getDisplayMetrics().density);
    private final Toast toast;

    private ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(Toast.makeText(context.getApplicationContext(), text, duration));
    }

    public static ToastCompat makeText(Context context, int resId, int duration) {
        // The string is resolved on the caller's context before the toast is made.
        return makeText(context, context.getString(resId), duration);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void setText(CharSequence text) {
        toast.setText(text);
    }

    public void setText(int resId) {
        toast.setText(resId);
    }

    public void show() {
        toast.show();
    }
}
