// Stand-in for Facebook Audience Network's NativeAdsManager: its loads never fill.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public interface Listener {
        /** onAdsLoaded */
        void a();

        /** onAdError */
        void a(AdError error);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    /** setListener */
    public void a(Listener listener) {
        this.listener = listener;
    }

    /** loadAds */
    public void c() {
        AdError.post(() -> {
            if (listener != null) {
                listener.a(AdError.NO_FILL);
            }
        });
    }

    /** loadAds(flag) */
    public void a(NativeAdBase.MediaCacheFlag flag) {
        c();
    }

    /** getUniqueNativeAdCount */
    public int a() {
        return 0;
    }

    /** nextNativeAd */
    public NativeAd b() {
        return null;
    }
}
