// Stand-in for Facebook Audience Network's NativeAdBase: its load never fills.
package com.facebook.ads;

/**
 * unregisterView does nothing here.
 */
public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag { ALL }

    private NativeAdListener listener;

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.post(() -> {
            if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public void unregisterView() {
    }
}
