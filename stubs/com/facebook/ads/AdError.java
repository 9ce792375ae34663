// Stand-in for Facebook Audience Network's AdError; also posts the stand-in's callbacks on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    static final AdError NO_FILL = new AdError("No Fill");
    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public String getErrorMessage() {
        return message;
    }
}
