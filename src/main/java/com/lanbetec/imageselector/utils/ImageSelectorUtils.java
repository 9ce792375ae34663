/*
 * Both public openers build the same intent through open and differ only in the video flag. They
 * start ImageSelectorActivity for a result under the caller's request code.
 */
package com.lanbetec.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.lanbetec.imageselector.ImageSelectorActivity;

/**
 * Opens the picker over the device's videos or photos; the caller's onActivityResult gets RESULT_OK
 * with the picked paths as the ArrayList extra "select_result", or nothing on cancel.
 */
public class ImageSelectorUtils {
    public static void openVideo(Activity activity, int requestCode, boolean isSingle, int maxSelectCount) {
        open(activity, requestCode, true, isSingle, maxSelectCount);
    }

    public static void openPhoto(Activity activity, int requestCode, boolean isSingle, int maxSelectCount) {
        open(activity, requestCode, false, isSingle, maxSelectCount);
    }

    /**
     * isSingle hides the confirm button and returns on the first tap. The picker raises a
     * maxSelectCount below 1 to 1.
     */
    private static void open(Activity activity, int requestCode, boolean video, boolean isSingle, int maxSelectCount) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(ImageSelectorActivity.EXTRA_VIDEO, video);
        intent.putExtra(ImageSelectorActivity.EXTRA_SINGLE, isSingle);
        intent.putExtra(ImageSelectorActivity.EXTRA_MAX, maxSelectCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
