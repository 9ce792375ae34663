/*
 * Process-wide static lists of bitmaps and their paths that any code can fill. restart empties
 * both without recycling the bitmaps.
 */
package com.util;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BlendUtils {
    public static ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public static ArrayList<String> bitmapPaths = new ArrayList<>();

    public static void restart() {
        bitmaps.clear();
        bitmapPaths.clear();
    }
}
