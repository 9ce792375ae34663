// Stand-in: relocated utilcode facade, hands on to com.blankj.utilcode.util.
package com.common.code.util;

import android.graphics.Bitmap;
import android.view.View;

public final class ImageUtils {
    public static Bitmap a(Bitmap src, int x, int y, int w, int h) { return com.blankj.utilcode.util.ImageUtils.clip(src, x, y, w, h); }
    public static Bitmap b(Bitmap src, int x, int y, int w, int h, boolean recycle) { return clip(src, x, y, w, h, recycle); }
    public static Bitmap blur(Bitmap src, int radius) { return g(src, radius); }
    public static Bitmap clip(Bitmap src, int x, int y, int w, int h, boolean recycle) { return com.blankj.utilcode.util.ImageUtils.clip(src, x, y, w, h, recycle); }
    public static boolean e(Bitmap src, String path, Bitmap.CompressFormat format) { return save(src, path, format); }
    public static Bitmap g(Bitmap src, int radius) { return com.blankj.utilcode.util.ImageUtils.stackBlur(src, radius); }
    public static boolean save(Bitmap src, String path, Bitmap.CompressFormat format) { return com.blankj.utilcode.util.ImageUtils.save(src, path, format); }
    public static Bitmap viewToBitmap(View view) { return com.blankj.utilcode.util.ImageUtils.view2Bitmap(view); }
}
