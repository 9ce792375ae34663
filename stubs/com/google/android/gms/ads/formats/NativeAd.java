// Stand-in for Google Mobile Ads' formats.NativeAd.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
