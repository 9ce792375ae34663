// Stand-in for Facebook Audience Network's InterstitialAd: its load never fills.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    /** setAdListener */
    public void a(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a() {
        AdError.post(() -> {
            if (listener != null) {
                listener.a(this, AdError.NO_FILL);
            }
        });
    }

    /** destroy */
    public void b() {
        listener = null;
    }

    /** isAdLoaded */
    public boolean c() {
        return false;
    }

    /** show */
    public boolean d() {
        return false;
    }
}
