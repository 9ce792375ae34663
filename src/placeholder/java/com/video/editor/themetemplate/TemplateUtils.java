package com.video.editor.themetemplate;

import android.graphics.Bitmap;

import java.util.ArrayList;

// Not in the build yet: the members the home screen and the editor's controls use (see README).
public class TemplateUtils {
    public static ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public static ArrayList<String> bitmapPaths = new ArrayList<>();

    public static void startSlideshow() {
    }

    public static void stopSlideshow() {
    }
}
