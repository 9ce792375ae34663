// Stand-in for Facebook Audience Network's NativeBannerAd: its load never fills.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
    }
}
