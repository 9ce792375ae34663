/*
 * Two static helpers: parse colour text into an int, and format an int as "#" plus eight lowercase
 * hex digits, e.g. 0xFFFF0000 becomes "#ffff0000".
 */
package com.video.editor.colorpicker;

import android.graphics.Color;

/** Conversions between a colour int and its "#AARRGGBB" text. */
public class ColorPickerPreference {

    public static int convertToColorInt(String argb) {
        return Color.parseColor(argb);
    }

    public static String convertToARGB(int color) {
        return String.format("#%08x", color);
    }
}
