/*
 * Copies an asset to destPath in 8 KB chunks and returns false on any exception instead of
 * throwing. Both streams are closed by try-with-resources whether the copy succeeds or fails.
 */
package com.video.editor.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static boolean copyAssetFile(Context context, String assetName, String destPath) {
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
