/*
 * Keeps one static list of paths so a screen can hand it to the next. The list is stored and
 * returned by reference, with no copy, so callers share the same object.
 */
package com.video.editor.gallery.entry;

import java.util.ArrayList;

/**
 * Hands the paths of the opened folder from the gallery to the card viewer.
 */
public class DataHolder {
    private static ArrayList<String> data = new ArrayList<>();

    public static ArrayList<String> getData() {
        return data;
    }

    public static void setData(ArrayList<String> paths) {
        data = paths;
    }
}
