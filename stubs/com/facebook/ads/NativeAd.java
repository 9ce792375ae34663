// Stand-in for Facebook Audience Network's NativeAd: never loaded, so it has no content.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    /** isAdLoaded */
    public boolean j() {
        return false;
    }

    /** getAdvertiserName */
    public String n() {
        return null;
    }

    /** getAdBodyText */
    public String o() {
        return null;
    }

    /** getAdCallToAction */
    public String p() {
        return null;
    }

    /** getAdSocialContext */
    public String q() {
        return null;
    }

    /** getSponsoredTranslation */
    public String r() {
        return null;
    }

    /** registerViewForInteraction */
    public void a(View view, View mediaView, View iconView, List<View> clickableViews) {
    }
}
