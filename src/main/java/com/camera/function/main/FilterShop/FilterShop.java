/*
 * Static helpers that map a filter group to its download URLs and to its folder under a files
 * directory.
 */
package com.camera.function.main.FilterShop;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class FilterShop {
    /**
     * Never returns null: a null or empty groupUrl gives an empty list.
     */
    public static ArrayList<String> getDownloadUrls(FilterGroupInfo info) {
        ArrayList<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(info.groupUrl)) {
            urls.add(info.groupUrl);
        }
        return urls;
    }

    public static String getGroupPath(String filesDir, String categoryPath) {
        // For example, filesDir "/d" and categoryPath "a" give "/d/FilterShop/a".
        return filesDir + File.separator + "FilterShop" + File.separator + categoryPath;
    }
}
