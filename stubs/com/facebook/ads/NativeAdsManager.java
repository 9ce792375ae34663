// Stand-in for Facebook Audience Network's NativeAdsManager: its loads never fill.
package com.facebook.ads;

import android.content.Context;

/**
 * The cache flag is ignored, getUniqueNativeAdCount is always 0 and nextNativeAd always returns
 * null.
 */
public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        AdError.post(() -> {
            if (listener != null) {
                listener.onAdError(AdError.NO_FILL);
            }
        });
    }

    public void loadAds(NativeAdBase.MediaCacheFlag flag) {
        loadAds();
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
