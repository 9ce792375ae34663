// Stand-in for Facebook Audience Network's NativeBannerAdView: renders an empty layout.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type { HEIGHT_120 }

    public static View render(Context context, NativeBannerAd ad, Type type) {
        return new NativeAdLayout(context);
    }
}
