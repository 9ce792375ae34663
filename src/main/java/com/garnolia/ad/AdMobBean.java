/*
 * Wraps AdMob interstitial, native, banner and rewarded-video ads behind the AdBean interface,
 * choosing the format from the `type` string. loadAd builds and starts a request for that format
 * and sets the shared `status` string to "loading". The anonymous AdListener and this object's
 * rewarded and native callbacks then move `status` to "fail" or "none", or hand a success to
 * onAdLoaded2. getAd and isReady read the loaded ad object together with `status`. When `delegate`
 * is set, getAd and isReady forward to it and loadAd does nothing.
 */
package com.garnolia.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.garnolia.ad.util.Slog;

public class AdMobBean extends AdBean implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener,
    RewardedVideoAdListener {
  /**
   * Assigned only by onUnifiedNativeAdLoaded and never cleared here, so getAd keeps returning the
   * last native ad even while a new native load is running.
   */
  private UnifiedNativeAd nativeAd;
  private AdLoader adLoader;
  private AdView adView;
  private InterstitialAd interstitialAd;
  private RewardedVideoAd rewardedVideoAd;
  /**
   * Each rewarded callback below forwards to this listener when it is non-null.
   */
  private RewardedVideoAdListener rewardedVideoListener;
  /**
   * When true, the next onAdLoaded shows the interstitial at once; the flag is cleared after every
   * load event.
   */
  private boolean showWhenLoaded = false;
  private NativeAdOptions nativeAdOptions;

  {
    // With false the SDK downloads image assets itself instead of returning only their URLs.
    nativeAdOptions =
        new NativeAdOptions.Builder().setReturnUrlsForImageAssets(false).build();
  }

  /**
   * Shared by interstitial, banner and native loads, so a failure in any of them sets status to
   * "fail", which makes the next loadAd build a fresh request.
   */
  private AdListener adListener = new AdListener() {
    @Override public void onAdOpened() {
      super.onAdOpened();
    }

    @Override public void onAdFailedToLoad(int i) {
      super.onAdFailedToLoad(i);
      status = "fail";
      Slog.log("AdBean", "onAdFailedToLoad " + i + AdMobBean.this.toString());
      long time = loadStartTime;
    }

    @Override public void onAdLoaded() {
      super.onAdLoaded();
      onAdLoaded2();
      if (showWhenLoaded) {
        if (interstitialAd != null) {
          interstitialAd.show();
        }
      }
      showWhenLoaded = false;
    }

    // After an interstitial closes, the next one is requested on the same object right away; for
    // banner and native types interstitialAd is null and nothing happens.
    @Override public void onAdClosed() {
      super.onAdClosed();
      if (interstitialAd != null) {
        interstitialAd.loadAd(new AdRequest.Builder().build());
        status = "loading";
      }
    }

    @Override public void onAdLeftApplication() {
      super.onAdLeftApplication();
    }

    @Override public void onAdClicked() {
      super.onAdClicked();
    }

    @Override public void onAdImpression() {
      super.onAdImpression();
    }
  };

  /**
   * In test mode appId is ignored and a fixed test application id is used.
   */
  public static void initMobileAds(Context context, String appId) {
    if (AdManagerHelper.testMode) {
      MobileAds.initialize(context, "ca-app-pub-3940256099942544~3347511713");
    } else {
      MobileAds.initialize(context, appId);
    }
  }

  @Override public Object getAd() {
    if (delegate != null) {
      return delegate.getAd();
    }

    super.getAd();

    // Interstitials are returned only once isLoaded is true, native ads whenever one has arrived,
    // banners only with status "suc", and the rewarded instance regardless of its load state.
    if (TextUtils.equals(type, "interstitial") && interstitialAd != null) {
      if (interstitialAd.isLoaded()) {
        return interstitialAd;
      }
    } else if (TextUtils.equals(type, "native")) {
      if (nativeAd != null) {
        return nativeAd;
      }
    } else if (TextUtils.equals(type, "banner")) {
      if (adView != null && TextUtils.equals(status, "suc")) {
        return adView;
      }
    } else if (TextUtils.equals(type, "reward")) {
      return rewardedVideoAd;
    }

    return null;
  }

  @Override public void loadAd(Context context) {
    if (delegate != null) {
      return;
    }
    Slog.log("AdBean", "updateAd " + toString());
    if (TextUtils.equals(type, "interstitial")) {
      // Reloads only when there is no ad yet, the last attempt failed, status was reset to "none",
      // or a loaded ad has expired; while "loading" or freshly "suc" repeated calls start no
      // second request. Each reload creates a new InterstitialAd.
      if (interstitialAd == null
          || TextUtils.equals(status, "fail")
          || TextUtils.equals(status, "none")
          || TextUtils.equals(status, "suc") && isExpired(context)) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (AdManagerHelper.testMode) {
          interstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        } else {
          interstitialAd.setAdUnitId(placementId);
        }
        interstitialAd.loadAd(adRequest);
        status = "loading";
      }
    } else if (TextUtils.equals(type, "native")) {
      // Unlike the other formats there is no null check on an ad object, so the decision rests on
      // status alone.
      boolean expried = TextUtils.equals(status, "suc") && isExpired(context);
      if (TextUtils.equals(status, "fail")
          || TextUtils.equals(status, "none")
          || expried) {

        AdLoader.Builder builder;
        if (AdManagerHelper.testMode) {
          builder = new AdLoader.Builder(context, "ca-app-pub-3940256099942544/2247696110");
        } else {
          builder = new AdLoader.Builder(context, placementId);
        }
        // Successful loads arrive at onUnifiedNativeAdLoaded on this object, while failures go
        // through adListener.onAdFailedToLoad.
        adLoader = builder.forUnifiedNativeAd(this)
            .withNativeAdOptions(nativeAdOptions)
            .withAdListener(adListener)
            .build();
        adLoader.loadAd(new AdRequest.Builder().build());
        status = "loading";
      }
    } else if (TextUtils.equals(type, "banner")) {

      if (adView == null
          || TextUtils.equals(status, "fail")
          || TextUtils.equals(status, "none")
          || TextUtils.equals(status, "suc") && isExpired(context)) {
        adView = new AdView(context);
        // MEDIUM_RECTANGLE is the fixed 300x250 dp size.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        if (AdManagerHelper.testMode) {
          adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        } else {
          adView.setAdUnitId(placementId);
        }
        adView.setAdListener(adListener);
        AdRequest.Builder builder = new AdRequest.Builder();
        adView.loadAd(builder.build());
        status = "loading";
      }
    } else if (TextUtils.equals(type, "reward")) {

      // The SDK's rewarded instance is fetched once and bound to this object, which receives all
      // of its callbacks.
      if (rewardedVideoAd == null) {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
      }
      String adid = placementId;
      if (AdManagerHelper.testMode) {
        adid = "ca-app-pub-3940256099942544/5224354917";
      }
      // Rewarded ads have no expiry check: a request starts whenever status is neither "suc" nor
      // "loading", for example after a close or reward has reset it to "none".
      if (!TextUtils.equals(status, "suc") && !TextUtils.equals(status, "loading")) {
        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle extras = new Bundle();
        extras.putBoolean("_noRefresh", true);
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        AdRequest adRequest = builder.build();
        rewardedVideoAd.loadAd(adid, adRequest);
        status = "loading";
      }
    }
  }

  @Override public boolean isReady() {
    if (delegate != null) {
      return delegate.isReady();
    }
    // Checks every format's object regardless of `type`; any ad object with status "suc" counts,
    // and interstitials and rewarded ads must also report isLoaded.
    if (interstitialAd != null
        && interstitialAd.isLoaded()
        && TextUtils.equals(status, "suc")) {
      return true;
    }
    if (adView != null && TextUtils.equals(status, "suc")) {
      return true;
    }
    if (nativeAd != null && TextUtils.equals(status, "suc")) {
      return true;
    }
    if (rewardedVideoAd != null && TextUtils.equals(status, "suc") && rewardedVideoAd.isLoaded()) {
      return true;
    }
    return super.isReady();
  }

  /**
   * onAdLoaded2 runs before nativeAd is assigned.
   */
  @Override public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
    onAdLoaded2();
    nativeAd = unifiedNativeAd;
  }

  @Override public void onRewardedVideoAdLoaded() {
    onAdLoaded2();
    if (rewardedVideoListener != null) {
      rewardedVideoListener.onRewardedVideoAdLoaded();
    }
  }

  @Override public void onRewardedVideoAdOpened() {
    if (rewardedVideoListener != null) {
      rewardedVideoListener.onRewardedVideoAdOpened();
    }
  }

  @Override public void onRewardedVideoStarted() {
    if (rewardedVideoListener != null) {
      rewardedVideoListener.onRewardedVideoStarted();
    }
  }

  /**
   * Closing, rewarding and leaving the app all reset status to "none", so the next loadAd requests
   * a new video.
   */
  @Override public void onRewardedVideoAdClosed() {
    if (rewardedVideoListener != null) {
      rewardedVideoListener.onRewardedVideoAdClosed();
    }
    status = "none";
  }

  @Override public void onRewarded(RewardItem rewardItem) {
    if (rewardedVideoListener != null) {
      rewardedVideoListener.onRewarded(rewardItem);
    }
    status = "none";
  }

  @Override public void onRewardedVideoAdLeftApplication() {
    if (rewardedVideoListener != null) {
      rewardedVideoListener.onRewardedVideoAdLeftApplication();
    }
    status = "none";
  }

  @Override public void onRewardedVideoAdFailedToLoad(int i) {
    // Set before forwarding, so a listener that calls loadAd from this callback starts a new
    // request instead of being blocked by "loading".
    status = "fail";
    if (rewardedVideoListener != null) {
      rewardedVideoListener.onRewardedVideoAdFailedToLoad(i);
    }
  }

  @Override public void onRewardedVideoCompleted() {
    if (rewardedVideoListener != null) {
      rewardedVideoListener.onRewardedVideoCompleted();
    }
  }

}
