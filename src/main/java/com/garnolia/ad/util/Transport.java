/*
 * Builds a GET URL from the configured base, adding the app id and every bundle entry as query
 * parameters. It runs the request synchronously on OkGo's shared OkHttp client, so it must be
 * called off the main thread.
 */
package com.garnolia.ad.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.da.config.service.DaMixggRequestHelper;
import com.lzy.okgo.OkGo;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

// Fetches the ad config of an app id from the config URL the app set; null when none is set or the request fails.
public class Transport {
    public static String request(String appId, Bundle params) throws IOException {
        if (TextUtils.isEmpty(DaMixggRequestHelper.a)) {
            return null;
        }
        HttpUrl.Builder url = HttpUrl.get(DaMixggRequestHelper.a).newBuilder().addQueryParameter("appid", appId);
        for (String key : params.keySet()) {
            // Each value is turned into text with String.valueOf, so a null value is sent as the
            // text null.
            url.addQueryParameter(key, String.valueOf(params.get(key)));
        }
        // try-with-resources closes the response, and network errors propagate as IOException
        // instead of returning null.
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url.build()).build()).execute()) {
            // A non-2xx status gives null; otherwise the whole body is read as a string.
            return response.isSuccessful() ? response.body().string() : null;
        }
    }
}
