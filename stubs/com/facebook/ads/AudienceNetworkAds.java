// Stand-in for Facebook Audience Network's AudienceNetworkAds.
package com.facebook.ads;

import android.content.Context;

/**
 * initialize only sets a static flag, at once.
 */
public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
