/*
 * Builds the whole model or nothing, so a partial list is never returned.
 */
package com.camera.function.main.FilterShop;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

// Reads the shop's filter groups from the bundled filter_shop.json; null when it cannot be read.
public class JsonFilterShopDataBuilder {
    public FilterShopModel build(Context context) {
        // try-with-resources closes the asset stream on every path, the exception path included.
        try (InputStream in = context.getAssets().open("filter_shop.json")) {
            // The file is read whole and decoded as UTF-8; its root must be an object with a
            // "groups" array.
            JSONArray array = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("groups");
            FilterShopModel model = new FilterShopModel();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                FilterGroupInfo info = new FilterGroupInfo();
                // getString throws on a missing key, which turns the whole result into null rather
                // than skipping that one item.
                info.categoryName = item.getString("categoryName");
                info.groupType = item.getString("groupType");
                info.categoryPath = item.getString("categoryPath");
                info.size = item.getString("size");
                info.groupUrl = item.getString("groupUrl");
                model.groups.add(info);
            }
            return model;
        } catch (Exception e) {
            return null;
        }
    }
}
