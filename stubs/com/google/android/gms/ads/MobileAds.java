// Stand-in for Google Mobile Ads' MobileAds (pre-20 API).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call returns a new object, unlike the real method, which hands back one shared
        // instance.
        return new RewardedVideoAd();
    }
}
