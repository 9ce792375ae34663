/*
 * Fetches a remote ad configuration at most once every 12 hours and caches it in the private
 * "mix_ad_pref" preferences. startAdRequest checks the stored timestamp and starts this
 * IntentService, and onHandleIntent checks it again on the worker thread before calling
 * Transport.request with the static appId. parseResponse stores the nested "ad_mix" JSON string,
 * an app id and a click-area flag. getAdConfig and isClickAreaOnlyButton read those values,
 * returning "" and true before any successful fetch. appId must be set before the service runs, or
 * it returns without a request.
 */
package com.garnolia.ad.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.garnolia.ad.util.Transport;

import org.json.JSONException;
import org.json.JSONObject;

public class MixAdIntentService extends IntentService {
  public static String appId = "";

  public MixAdIntentService() {
    this("MixAdService");
  }

  public MixAdIntentService(String name) {
    super(name);
  }

  @SuppressLint("ApplySharedPref")
  @Override protected void onHandleIntent(@Nullable Intent intent) {
    if (TextUtils.isEmpty(appId)) {
      return;
    }
    SharedPreferences sp = getSharedPreferences("mix_ad_pref", MODE_PRIVATE);
    long currentTimeMillis = System.currentTimeMillis();
    long last_ad_req_times = sp.getLong("last_req_times", -1);
    // 12 * 60 * 60 * 1000 is 43,200,000 ms; the default of -1 makes the first run always pass.
    if (currentTimeMillis - last_ad_req_times < 12 * 60 * 60 * 1000) {
      return;
    }

    try {
      Bundle params = new Bundle();
      String result = Transport.request(appId, params);
      parseResponse(result);
      // The timestamp is written only after the request and parse succeed; any exception is
      // swallowed and leaves it unchanged, so the next start tries again.
      sp.edit().putLong("last_req_times", currentTimeMillis).apply();
    } catch (Exception e) {
    }
  }

  private void parseResponse(String result) throws JSONException {
    if (TextUtils.isEmpty(result)) {
      return;
    }
    // Every "~" and "/" becomes "_" before parsing; only ad_g_appid has "_" turned back into "~",
    // so any underscore in it also ends up as "~".
    result = result.replace("~", "_").replace("/", "_");
    JSONObject jsonObject = new JSONObject(result);
    String ad_mix = jsonObject.optString("ad_mix", "");
    // ad_mix is a JSON object held as a string; when absent, optString returns "" and this
    // constructor throws JSONException, so nothing is stored.
    JSONObject jsonObject2 = new JSONObject(ad_mix);
    String ad_g_appid = jsonObject2.optString("ad_g_appid", "");
    ad_g_appid = ad_g_appid.replace("_", "~");
    int ad_native_click_area_only_button_f =
        jsonObject2.optInt("ad_native_click_area_only_button_f", 1);

    SharedPreferences sp = getSharedPreferences("mix_ad_pref", MODE_PRIVATE);
    Log.i("MixAdService", "parseResponse1: " + "ad_g_appid");
    Log.i("MixAdService", "parseResponse2: " + "ad_mix");
    Log.i("MixAdService", "parseResponse3: " + "ad_native_click_area_only_button_f");
    sp.edit().putString("ad_g_appid", ad_g_appid)
        .putString("ad_mix", ad_mix)
        .putInt("ad_native_click_area_only_button_f", ad_native_click_area_only_button_f)
        .apply();
  }

  public static void startAdRequest(Context ctx) {
    SharedPreferences sp = ctx.getSharedPreferences("mix_ad_pref", MODE_PRIVATE);
    long currentTimeMillis = System.currentTimeMillis();
    long last_ad_req_times = sp.getLong("last_req_times", -1);
    // The same 12-hour check is applied here so no service is started inside the window; any
    // exception from startService is swallowed.
    if (currentTimeMillis - last_ad_req_times < 12 * 60 * 60 * 1000) {
      return;
    }
    final Intent intent = new Intent(ctx, MixAdIntentService.class);
    intent.setPackage(ctx.getPackageName());

    try {
      ctx.startService(intent);
    } catch (Exception e) {
    }
  }

  public static String getAdConfig(Context ctx) {
    SharedPreferences sp = ctx.getSharedPreferences("mix_ad_pref", MODE_PRIVATE);
    return sp.getString("ad_mix", "");
  }

  public static boolean isClickAreaOnlyButton(Context ctx) {
    SharedPreferences sp = ctx.getSharedPreferences("mix_ad_pref", MODE_PRIVATE);
    int ad_native_click_area_only_button_f =
        sp.getInt("ad_native_click_area_only_button_f", 1);
    // Any value above 0 means true; the default of 1 keeps only the buttons clickable until a
    // config says otherwise.
    return ad_native_click_area_only_button_f > 0;
  }
}
