/*
 * Keeps two public static lists that the gallery screen writes on the UI thread and other code can
 * read. It also starts that screen for a result, passing a folder name that the gallery matches
 * against its folder names.
 */
package com.video.editor.gallery.utils;

import android.app.Activity;
import android.content.Intent;

import com.video.editor.gallery.ImageProductionActivity;
import com.video.editor.gallery.entry.Image;

import java.util.ArrayList;

/**
 * The gallery's shared lists, and the way into the gallery.
 */
public class ImageSingleSelectorUtils {
    /** Every saved work, newest first. */
    public static ArrayList<Image> imageList = new ArrayList<>();
    /** The works marked favourite; DataBaseHelper's favorite_table keeps them between runs. */
    public static ArrayList<Image> favoriteImages = new ArrayList<>();

    /** Opens the gallery on the folder called folderName (all works when there is none). */
    public static void openSelector(Activity activity, int requestCode, boolean isSingle, int maxSelectCount, String folderName) {
        // The extra carries a folder name, not a path. ImageProductionActivity compares it with
        // each folder's name.
        Intent intent = new Intent(activity, ImageProductionActivity.class);
        intent.putExtra("select_image_folder_path", folderName);
        activity.startActivityForResult(intent, requestCode);
    }
}
