// Stand-in for Facebook Audience Network's AdListener.
package com.facebook.ads;

public interface AdListener {
    /** onError */
    void a(Ad ad, AdError error);

    /** onAdLoaded */
    void a(Ad ad);

    /** onAdClicked */
    void b(Ad ad);

    /** onLoggingImpression */
    void c(Ad ad);
}
