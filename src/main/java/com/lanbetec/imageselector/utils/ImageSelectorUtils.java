package com.lanbetec.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.lanbetec.imageselector.ImageSelectorActivity;

// Starts the picker; it answers RESULT_OK with the ArrayList<String> extra "select_result".
public class ImageSelectorUtils {
    public static void openVideo(Activity activity, int requestCode, boolean single, int max) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), requestCode);
    }

    public static void openPhoto(Activity activity, int requestCode, boolean single, int max) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), requestCode);
    }
}
