// Stand-in for Facebook Audience Network's NativeAdBase: its load never fills.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag { ALL }

    private NativeAdListener listener;

    /** setAdListener */
    public void a(NativeAdListener listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void i() {
        AdError.post(() -> {
            if (listener != null) {
                listener.a(this, AdError.NO_FILL);
            }
        });
    }

    /** unregisterView */
    public void u() {
    }
}
