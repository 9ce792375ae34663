package com.video.editor.util;

import android.app.Activity;

// Not written yet: the ad module comes in with its own issue (see README).
public class AdUtil {
    public static void preloadAd(Activity activity) {
    }

    public static void showAd(Activity activity, String place) {
    }
}
