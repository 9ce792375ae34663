/*
 * Turns a JSON array text into NetFont objects. optString gives "" for a missing key, so the
 * empty-url test drops entries without a url. Any JSONException, including one from an element
 * that isn't an object, clears the whole list, so callers get every font or none.
 */
package com.video.editor.util;

import com.video.editor.bean.NetFont;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NetFontThumbnailLoader {

    /** The fonts of a config [{"id", "name", "url"}, ...]; entries without a url are left out, a text that is no such list gives none. */
    public static List<NetFont> parseFonts(String config) {
        List<NetFont> fonts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(config);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                NetFont font = new NetFont();
                font.id = item.optString("id");
                font.name = item.optString("name");
                font.url = item.optString("url");
                if (!font.url.isEmpty()) {
                    fonts.add(font);
                }
            }
        } catch (JSONException e) {
            // Drops fonts parsed before the bad element, e.g. [{"url":"a"}, 5] gives an empty list
            // because getJSONObject(1) throws.
            fonts.clear();
        }
        return fonts;
    }
}
