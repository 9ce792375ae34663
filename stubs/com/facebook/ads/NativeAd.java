// Stand-in for Facebook Audience Network's NativeAd: never loaded, so it has no content.
package com.facebook.ads;

import android.view.View;

import java.util.List;

/**
 * Every text getter returns null, and registering views for interaction does nothing.
 */
public class NativeAd extends NativeAdBase {
    public boolean isAdLoaded() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public void registerViewForInteraction(View view, View mediaView, View iconView, List<View> clickableViews) {
    }
}
