/*
 * Decodes an effect's thumbnail from the app's assets into a bitmap, using the asset path the
 * effect item gives.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.camera.function.main.flyu.hardcode.HardCodeData;

import java.io.InputStream;

public class EffectUtils {
    // The effect's bundled thumbnail (assets/effects/thumbs/<id>.png), or null when it has none.
    public static Bitmap getEffectThumb(Context context, HardCodeData.EffectItem item) {
        try (InputStream in = context.getAssets().open(item.getThumbPath())) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // A missing asset or a read error gives null instead of an exception, so callers must
            // check the result.
            return null;
        }
    }
}
