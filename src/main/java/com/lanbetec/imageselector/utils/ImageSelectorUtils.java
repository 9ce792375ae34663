package com.lanbetec.imageselector.utils;

import android.app.Activity;

// Not written yet: the picker comes with the crop issue (see README).
public class ImageSelectorUtils {
    public static void openVideo(Activity activity, int requestCode, boolean single, int max) {
    }

    public static void openPhoto(Activity activity, int requestCode, boolean single, int max) {
    }
}
