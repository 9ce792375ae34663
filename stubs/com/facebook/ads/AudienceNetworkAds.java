// Stand-in for Facebook Audience Network's AudienceNetworkAds.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    /** initialize */
    public static void a(Context context) {
        initialized = true;
    }

    /** isInitialized */
    public static boolean b(Context context) {
        return initialized;
    }
}
