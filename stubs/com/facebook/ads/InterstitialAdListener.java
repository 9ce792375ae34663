// Stand-in for Facebook Audience Network's InterstitialAdListener.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    /** onInterstitialDisplayed */
    void d(Ad ad);

    /** onInterstitialDismissed */
    void e(Ad ad);
}
