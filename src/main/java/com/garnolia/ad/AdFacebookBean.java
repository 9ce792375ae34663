/*
 * Loads and hands out Audience Network ads for one configured slot, choosing an interstitial, a
 * native ads manager, a native banner or a rectangle banner by the type string. loadAd creates the
 * SDK object and sets status to "loading". The SDK then calls the listener methods here, which set
 * "suc" through onAdLoaded2 or set "fail", and those states decide whether the next loadAd
 * rebuilds. isReady and getAd read the same fields. The static add helpers take what getAd
 * returns, wrap it in the inflated mix_fb_native_ad layout with a close button and add it to a
 * parent, while a bean with a delegate loads nothing and forwards isReady and getAd.
 */
package com.garnolia.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.liblauncher.util.Utilities;
import com.garnolia.ad.util.Slog;
import com.garnolia.ad.view.MixNativeAdView;

public class AdFacebookBean extends AdBean implements InterstitialAdListener, NativeAdListener, NativeAdsManager.Listener {
    /**
     * Shared by all instances. It is -1 before the first loadAd call, 0 while the Audience Network
     * SDK is not yet initialized, and 1 once it is; loading continues only at 1.
     */
    private static int initState = -1;

    private InterstitialAd interstitialAd;
    private NativeAdsManager nativeAdsManager;
    /**
     * Threshold for native readiness: isReady and getAd need more unique ads than this, and loadAd
     * resets it to 0 before each new manager, so one ad is enough.
     */
    private int minAdCount = 0;
    /**
     * Read and cleared in onAdLoaded; when true, the loaded interstitial is shown at once.
     */
    private boolean showOnLoad = false;

    private AdView bannerAdView;
    private NativeBannerAd nativeBannerAd;

    @Override
    public void loadAd(Context context) {
        // Once any instance has seen the SDK initialized, later calls skip the check; until then
        // each call asks AudienceNetworkAds again, so a load that returned early can go ahead on a
        // later call.
        if (initState != 1) {
            initState = AudienceNetworkAds.isInitialized(context) ? 1 : 0;
        }
        boolean allowNetwork = Utilities.isNetworkAvailable(context);
        if (initState == 0 || !allowNetwork) {
            return;
        }

        // The delegate shares this bean's placement id and does the loading itself; this bean only
        // forwards isReady and getAd to it.
        if (delegate != null) {
            return;
        }

        super.loadAd(context);

        if (TextUtils.equals(type, "interstitial")) {
            // Only a missing, failed or never-loaded interstitial is rebuilt; one that is
            // "loading" or "suc" is left as is, with no expiry check for this type.
            if (interstitialAd == null || TextUtils.equals(status, "fail") || TextUtils.equals(status, "none")) {
                if (!"boost".equals(place) && !"sidebar".equals(place)) {
                    "unlock_screen".equals(place);
                }
                // testMode uses the fixed id string here in place of placementId.
                if (AdManagerHelper.testMode) {
                    interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
                } else {
                    interstitialAd = new InterstitialAd(context, placementId);
                }
                interstitialAd.setAdListener(this);
                interstitialAd.loadAd();
                status = "loading";
            }
        } else if (TextUtils.equals(type, "native")) {
            // With minAdCount at 0, the count test holds for any existing manager, so this block
            // is entered whenever a manager exists; the live-mode status check below decides
            // whether a new one is really built.
            if (TextUtils.equals(status, "fail") || TextUtils.equals(status, "none") ||
                    (TextUtils.equals(status, "suc") && isExpired(context))
                    || nativeAdsManager == null || (nativeAdsManager.getUniqueNativeAdCount() >= minAdCount)) {
                if (!"boost".equals(place) && !"sidebar".equals(place)) {
                    "unlock_screen".equals(place);
                }
                minAdCount = 0;
                if (AdManagerHelper.testMode) {
                    // The manager is asked for up to 2 ads; getUniqueNativeAdCount later tells how
                    // many arrived.
                    nativeAdsManager = new NativeAdsManager(context, "YOUR_PLACEMENT_ID", 2);
                    nativeAdsManager.setListener(this);
                    nativeAdsManager.loadAds();
                    status = "loading";
                    nativeAdsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
                } else {
                    // Only the statuses "fail" and "none" get past this check, so a manager that
                    // is loading or has succeeded is kept.
                    if (TextUtils.equals(status, "loading") || TextUtils.equals(status, "suc")) {
                        return;
                    }

                    if (TextUtils.isEmpty(placementId)) {
                        return;
                    }
                    nativeAdsManager = new NativeAdsManager(context, placementId, 2);
                    nativeAdsManager.setListener(this);
                    status = "loading";
                    nativeAdsManager.loadAds();
                    nativeAdsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
                }
            }

        } else if (TextUtils.equals(type, "native_template")) {
            // Same rebuild rules as the native branch; only the rendering in addNativeTemplateAd
            // differs.
            if (TextUtils.equals(status, "fail") || TextUtils.equals(status, "none")
                    || (TextUtils.equals(status, "suc") && isExpired(context))
                    || nativeAdsManager == null || (nativeAdsManager.getUniqueNativeAdCount() >= minAdCount)
            ) {
                if (!"boost".equals(place) && !"sidebar".equals(place)) {
                    "unlock_screen".equals(place);
                }
                minAdCount = 0;
                if (AdManagerHelper.testMode) {
                    nativeAdsManager = new NativeAdsManager(context, "YOUR_PLACEMENT_ID", 2);
                    nativeAdsManager.setListener(this);
                    nativeAdsManager.loadAds();
                    status = "loading";
                    nativeAdsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
                } else {
                    if (TextUtils.equals(status, "loading") || TextUtils.equals(status, "suc")) {
                        return;
                    }
                    if (TextUtils.isEmpty(placementId)) {
                        return;
                    }
                    nativeAdsManager = new NativeAdsManager(context, placementId, 2);
                    nativeAdsManager.setListener(this);
                    status = "loading";
                    nativeAdsManager.loadAds();
                    nativeAdsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
                }
            }

        } else if (TextUtils.equals(type, "native_banner")) {
            // Rebuilt when missing, failed, never loaded, or loaded more than 30 minutes ago
            // according to isExpired.
            if (nativeBannerAd == null || TextUtils.equals(status, "fail") || TextUtils.equals(status, "none")
                    || (TextUtils.equals(status, "suc") && isExpired(context))) {
                String pid = placementId;
                if (AdManagerHelper.testMode) {
                    pid = "YOUR_PLACEMENT_ID";
                } else {
                    // Live mode without a placement id leaves the status unchanged and loads
                    // nothing.
                    if (TextUtils.isEmpty(pid)) {
                        return;
                    }
                }
                nativeBannerAd = new NativeBannerAd(context, pid);
                nativeBannerAd.setAdListener(this);
                nativeBannerAd.loadAd();
                status = "loading";
            }
        } else if (TextUtils.equals(type, "banner")) {
            // Same rebuild rules as native_banner; the AdView is created with placementId and the
            // 250-high rectangle size.
            if (bannerAdView == null || TextUtils.equals(status, "fail") || TextUtils.equals(status, "none")
                    || (TextUtils.equals(status, "suc") && isExpired(context))) {
                String pid = placementId;
                if (!AdManagerHelper.testMode) {
                    if (TextUtils.isEmpty(pid)) {
                        return;
                    }
                }
                bannerAdView = new AdView(context, placementId, AdSize.RECTANGLE_HEIGHT_250);
                bannerAdView.setAdListener(this);
                bannerAdView.loadAd();
                status = "loading";
            }
        }

    }

    @Override
    public boolean isReady() {
        // The delegate's own SDK object answers, since this bean never creates one.
        if (delegate != null) {
            return delegate.isReady();
        }
        super.isReady();
        // Interstitial readiness comes from the SDK's isAdLoaded, native readiness from the
        // manager's unique ad count, and both banner types from the "suc" status set by
        // onAdLoaded2.
        if (TextUtils.equals(type, "interstitial") && interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                return true;
            }
        } else if (TextUtils.equals(type, "native") || TextUtils.equals(type, "native_template")) {
            if (nativeAdsManager != null) {
                // Example: a manager holding 1 unique ad with minAdCount 0 gives 1 > 0, so the
                // bean is ready.
                if (nativeAdsManager.getUniqueNativeAdCount() > minAdCount) {
                    return true;
                }
            }
        } else if (TextUtils.equals(type, "banner")) {
            if (TextUtils.equals(status, "suc")) {
                return true;
            }
        } else if (TextUtils.equals(type, "native_banner")) {
            if (TextUtils.equals(status, "suc")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getAd() {
        // Mirrors isReady branch by branch: returns the InterstitialAd, the NativeAdsManager, the
        // AdView or the NativeBannerAd, and null wherever isReady would return false.
        if (delegate != null) {
            return delegate.getAd();
        }
        super.getAd();
        if (TextUtils.equals(type, "interstitial") && interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                return interstitialAd;
            }
        } else if (TextUtils.equals(type, "native") || TextUtils.equals(type, "native_template")) {
            if (nativeAdsManager != null) {
                if (nativeAdsManager.getUniqueNativeAdCount() > minAdCount) {
                    return nativeAdsManager;
                }
            }
        } else if (TextUtils.equals(type, "banner")) {
            if (TextUtils.equals(status, "suc")) {
                return bannerAdView;
            }
        } else if (TextUtils.equals(type, "native_banner")) {
            if (TextUtils.equals(status, "suc")) {
                return nativeBannerAd;
            }
        }
        return null;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Slog.d("AdBean", "onInterstitialDisplayed " + this.toString());
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // The interstitial is destroyed after each dismissal and status drops to "none"; with
        // reloadOnDismiss the same object is asked to load and marked "loading", so loadAd will
        // not build a new one until a callback changes the status.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            status = "none";
            if (AdManagerHelper.reloadOnDismiss) {
                interstitialAd.loadAd();
                status = "loading";
            }
        }
        Slog.d("AdBean", "onInterstitialDismissed " + this.toString());
    }

    /**
     * Marks the bean failed, so the next loadAd builds a new ad of its type. An interstitial is
     * also dropped.
     */
    @Override
    public void onError(Ad ad, AdError error) {// 加载失败
        this.status = "fail";
        if (interstitialAd != null) {
            interstitialAd = null;
            Slog.d("AdBean", "onError " + error.getErrorMessage() + this.toString());
            long start = loadStartTime;
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {// 加载成功
        onAdLoaded2();
        // showOnLoad is cleared after every load callback, so at most one automatic show follows a
        // request.
        if (showOnLoad) {
            if (interstitialAd != null) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }
        }
        showOnLoad = false;
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onAdsLoaded() {// 加载成功
        // NativeAdsManager reports through this callback rather than onAdLoaded, so it also goes
        // through onAdLoaded2 to set "suc" and the load time.
        onAdLoaded2();
    }

    @Override
    public void onAdError(AdError error) {// 加载失败
        Slog.d("AdBean", "onAdError " + error.getErrorMessage() + this.toString());
        status = "fail";
        // Dropping the manager makes isReady and getAd fail for this bean until loadAd builds a
        // new one.
        nativeAdsManager = null;
        long start = loadStartTime;
    }


    @Override
    public void onMediaDownloaded(Ad ad) {
    }

    /**
     * Takes the next ad from the bean's NativeAdsManager, binds it into a MixNativeAdView and
     * appends that to parent; nothing is added when getAd gives no manager or the manager has no
     * further ad.
     */
    static void addNativeAd(AdFacebookBean bean, final Context context, final ViewGroup parent, View.OnClickListener clickListener) {
        if (parent == null) {
            return;
        }
        final NativeAd ad;
        Object o = bean.getAd();
        if (o instanceof NativeAdsManager) {
            NativeAdsManager manager = (NativeAdsManager) o;
            // nextNativeAd steps through the manager's loaded ads, so repeated calls can return
            // different ads or null.
            ad = manager.nextNativeAd();
        } else {
            ad = null;
        }
        if (ad != null) {
            // An ad is registered to one view at a time; unregistering first lets an ad already
            // bound elsewhere be bound here.
            ad.unregisterView();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with attachToRoot false so the parent's layout params apply, while the view
            // is added explicitly below.
            final MixNativeAdView mNativeMailListAdView = (MixNativeAdView) inflater.inflate(R.layout.mix_fb_native_ad, parent, false);
            mNativeMailListAdView.bindAd(ad);
            // Vertical margins come from Utilities.pxFromDp with 5 and the display metrics;
            // horizontal margins are 0.
            int padding = Utilities.pxFromDp(5, context.getResources().getDisplayMetrics());
            mNativeMailListAdView.setContainerMargins(0, padding, 0, padding);
            parent.addView(mNativeMailListAdView);
            // Replaces any listener on the ad with one that ignores every event.
            ad.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError error) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                }
            });

            View close = mNativeMailListAdView.findViewById(R.id.close);
            if (close != null) {
                // Closing hides the ad view, detaches it from the parent reported by getAdParent,
                // then passes the click to the caller's listener if one was given.
                close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mNativeMailListAdView.setVisibility(View.GONE);
                        ViewGroup parent = mNativeMailListAdView.getAdParent();
                        if (parent != null) {
                            parent.removeView(mNativeMailListAdView);
                        }
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                });
            }
        }
    }

    /**
     * Like addNativeAd, but renders the ad with the SDK's NativeAdView template at HEIGHT_300 and
     * places it inside the layout's fb_recommend_container.
     */
    static void addNativeTemplateAd(AdFacebookBean bean, Context context, ViewGroup parent, View.OnClickListener clickListener) {
        if (parent == null) {
            return;
        }
        final NativeAd ad;
        Object o = bean.getAd();
        if (o instanceof NativeAdsManager) {
            NativeAdsManager manager = (NativeAdsManager) o;
            ad = manager.nextNativeAd();
        } else {
            ad = null;
        }
        if (ad != null) {
            ad.unregisterView();
            View adView = NativeAdView.render(context, ad, NativeAdView.Type.HEIGHT_300);
            LayoutInflater inflater = LayoutInflater.from(context);
            final MixNativeAdView mNativeMailListAdView = (MixNativeAdView) inflater.inflate(R.layout.mix_fb_native_ad, parent, false);
            View close = mNativeMailListAdView.findViewById(R.id.close);
            ViewGroup recommendContainer = (ViewGroup) mNativeMailListAdView.findViewById(R.id.fb_recommend_container);
            if (recommendContainer != null) {
                // The container is emptied, then the close button is moved into it first and the
                // ad view second; close must leave its current parent because a view can have only
                // one parent.
                recommendContainer.removeAllViews();
                if (close != null) {
                    if (close.getParent() != null) {
                        ((ViewGroup) close.getParent()).removeView(close);
                    }
                    recommendContainer.addView(close);
                }
                recommendContainer.setVisibility(View.VISIBLE);
                recommendContainer.addView(adView);
                // Nothing is added to parent when the layout has no fb_recommend_container.
                parent.addView(mNativeMailListAdView);
            }
            if (close != null) {
                close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mNativeMailListAdView.setVisibility(View.GONE);
                        ViewGroup parent = mNativeMailListAdView.getAdParent();
                        if (parent != null) {
                            parent.removeView(mNativeMailListAdView);
                        }
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                });
            }
        }
    }

    /**
     * Expects a native_banner bean: the result of getAd is cast to NativeBannerAd and rendered
     * with the HEIGHT_120 template.
     */
    static void addNativeBannerAd(AdFacebookBean bean, final Context context, final ViewGroup parent, View.OnClickListener clickListener) {
        if (parent == null) {
            return;
        }
        NativeBannerAd ad = (NativeBannerAd) bean.getAd();
        if (ad != null) {
            ad.unregisterView();
            View adView = NativeBannerAdView.render(context, ad, NativeBannerAdView.Type.HEIGHT_120);
            LayoutInflater inflater = LayoutInflater.from(context);
            final MixNativeAdView mNativeMailListAdView = (MixNativeAdView) inflater.inflate(R.layout.mix_fb_native_ad, parent, false);
            View close = mNativeMailListAdView.findViewById(R.id.close);
            if (close != null) {
                close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mNativeMailListAdView.setVisibility(View.GONE);
                        ViewGroup parent = mNativeMailListAdView.getAdParent();
                        if (parent != null) {
                            parent.removeView(mNativeMailListAdView);
                        }
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                });
            }
            ViewGroup recommendContainer = (ViewGroup) mNativeMailListAdView.findViewById(R.id.fb_recommend_container);
            if (recommendContainer != null) {
                recommendContainer.removeAllViews();
                recommendContainer.setVisibility(View.VISIBLE);
                recommendContainer.addView(adView);
                parent.addView(mNativeMailListAdView);
            }
        }
    }
}
