/*
 * Holds process-wide network flags that other code sets and reads, and reports a network as
 * available by negating NetworkUtil's unavailability check.
 */
package com.camera.function.main.util;

import android.content.Context;

import com.base.common.net.NetworkUtil;

public class NetWorkUtils {
    public static boolean isCDN;
    public static boolean useCnServer;
    public static boolean serverSwitched;
    public static String eventLabel;

    public static boolean isNetworkAvailable(Context context) {
        return !NetworkUtil.isNetworkUnavailable(context);
    }
}
