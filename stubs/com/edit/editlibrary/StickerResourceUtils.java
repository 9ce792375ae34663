// Stand-in for editlibrary's StickerResourceUtils: where the shop's sticker packs are fetched from and unpacked to.
package com.edit.editlibrary;

import android.content.Context;

import java.io.File;

public class StickerResourceUtils {
    public static String[] fileNames = {"stamp.zip", "emojis.zip", "face.zip", "glass.zip", "heart.zip", "shines.zip", "stars.zip"};

    public static String getDownloadUrl(int index) {
        return "http://stickers.example/sticker/" + fileNames[index];
    }

    public static String getStickerDirPath(Context context) {
        return context.getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
    }
}
