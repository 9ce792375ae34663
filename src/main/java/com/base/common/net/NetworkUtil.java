/*
 * Both checks read the active network from ConnectivityManager. A missing service or no active
 * network counts as unavailable and as not mobile.
 */
package com.base.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkUnavailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network must be connected, not merely present, to count as available.
        return info == null || !info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The mobile type is checked without requiring the network to be connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
