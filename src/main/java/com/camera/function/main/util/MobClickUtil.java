/*
 * Forwards analytics events, with or without a single value, straight to the Umeng MobclickAgent.
 */
package com.camera.function.main.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class MobClickUtil {
    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, String value) {
        MobclickAgent.onEvent(context, event, value);
    }
}
