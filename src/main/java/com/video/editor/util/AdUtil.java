/*
 * Wraps the ad helper singleton for activities: preloadAd loads ads for the home page's place
 * only, and showAd shows whatever place name it is given.
 */
package com.video.editor.util;

import android.app.Activity;

import com.garnolia.ad.AdManagerHelper;

// Hands the app's ad requests to the ad module.
public class AdUtil {
    private static final String HOMEPAGE_PLACE = "ad_homepage_show_para";

    public static void preloadAd(Activity activity) {
        AdManagerHelper.getInstance(activity).loadAdsForPlace(activity, HOMEPAGE_PLACE);
    }

    public static void showAd(Activity activity, String place) {
        // The last three arguments are always passed as null.
        AdManagerHelper.getInstance(activity).showAd(activity, place, null, null, null);
    }
}
