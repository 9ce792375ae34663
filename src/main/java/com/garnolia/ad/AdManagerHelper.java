/*
 * Keeps one shared registry of configured ad beans, indexed by place and by placement id, and
 * routes load and show requests to them. The constructor calls AdMobBean.initMobileAds,
 * initializes Audience Network if needed, starts MixAdIntentService and parses the stored config
 * through loadConfig, which builds beans with AdBean.Build. loadAdsForPlace asks each bean of a
 * place to load. showAd later picks a ready bean, shuffled and then sorted so the priority source
 * comes first, and draws it into a parent view through bindAd for "fb" beans or showAdOfType for
 * "admob" beans. admobAppId and testMode are read while the instance is built, so they need to be
 * set before the first getInstance call.
 */
package com.garnolia.ad;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.garnolia.ad.service.MixAdIntentService;
import com.garnolia.ad.view.MixNativeAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManagerHelper {

    public static String admobAppId = "";

    /**
     * When true, loadConfig replaces the stored config with a built-in one whose ads array is
     * empty, and Facebook beans load with a fixed id string.
     */
    public static boolean testMode = false;
    protected static boolean isEnabled = true;

    public static boolean reloadOnDismiss = true;

    private static AdManagerHelper instance;

    /**
     * Created lazily on the first call; only the Context passed then is used for SDK setup and
     * config loading.
     */
    public static AdManagerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdManagerHelper(context);
        }

        return instance;
    }

    /**
     * Filled only by loadConfig; each bean appears in the list of its place, including beans that
     * forward to a delegate.
     */
    private HashMap<String, ArrayList<AdBean>> adsByPlace = new HashMap<>();
    /**
     * Holds the first bean seen for each placement id; later beans with the same id delegate to
     * it.
     */
    private HashMap<String, AdBean> adsByPlacementId = new HashMap<>();
    /**
     * "0" turns source ordering off in pickAd and pickAdFromSource; loadConfig overwrites it with
     * ad_priority_source, which becomes "" when the key is missing.
     */
    private String prioritySource = "0";

    /**
     * Stays true if the config is empty; once a config is parsed, a missing or non-positive
     * ad_cache_f makes it false, after which loadAdsForPlace does nothing and hasAd reports true.
     */
    private boolean cacheEnabled = true;

    private Handler handler;

    private AdManagerHelper(final Context context) {
        AdMobBean.initMobileAds(context.getApplicationContext(), admobAppId);
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.initialize(context);
        }
        MixAdIntentService.startAdRequest(context);
        handler = new Handler();
        // The map is empty in a fresh instance, so the config is parsed here; a JSONException
        // stops parsing and keeps whatever beans were added before it.
        if (adsByPlace.size() == 0) {
            try {
                loadConfig(context);
            } catch (JSONException e) {
            }
        }
    }

    private void loadConfig(Context context) throws JSONException {
        String content = MixAdIntentService.getAdConfig(context);
        Log.i("测试", "initAd: " + testMode + ",," + content);
        if (testMode) {
            content = "{\n" +
                    "    \"ad_g_appid\":0,\n" +
                    "    \"ad_priority_source\":fb,\n" +
                    "    \"ad_cache_f\":1,\n" +
                    "    \"ads\":[\n" +
                    "      ]\n" +
                    "    }";
        }
        if (!TextUtils.isEmpty(content)) {
            JSONObject jsonObject = new JSONObject(content);

            prioritySource = jsonObject.optString("ad_priority_source");

            int cacheFlag = jsonObject.optInt("ad_cache_f");
            cacheEnabled = cacheFlag > 0;

            // The ads array is read as a string and parsed again; a missing key gives "", which
            // makes the JSONArray constructor throw and ends loading with no beans.
            String adsJson = jsonObject.optString("ads");
            JSONArray jsonArray = new JSONArray(adsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject adConfig = jsonArray.optJSONObject(i);
                if (adConfig == null) {
                    continue;
                }
                String place = adConfig.optString("ad_place");
                String source = adConfig.optString("ad_source");
                String type = adConfig.optString("ad_type");
                String placementId = adConfig.optString("ad_pid");
                // Underscores in AdMob ids become slashes before the bean is built; for example
                // "a_b" becomes "a/b".
                if (TextUtils.equals(source, "admob")) {
                    placementId = placementId.replace("_", "/");
                }
                AdBean.Build build = new AdBean.Build();
                build.setSource(source).setPlacementId(placementId).setPlace(place).setType(type);
                AdBean adBean = build.build();
                // Entries that Build rejects, such as one with an empty field or placement id "0",
                // are skipped without affecting the rest.
                if (adBean == null) {
                    continue;
                }
                if (adBean != null) {
                    // Beans sharing a placement id forward to the first one registered
                    AdBean delegate = adsByPlacementId.get(adBean.placementId);
                    if (delegate != null) {
                        adBean.setDelegate(delegate);
                    } else {
                        adsByPlacementId.put(adBean.placementId, adBean);
                    }
                    ArrayList<AdBean> adsInPlace = adsByPlace.get(place);
                    if (adsInPlace == null) {
                        adsInPlace = new ArrayList<>();
                        adsByPlace.put(place, adsInPlace);
                    }
                    adsInPlace.add(adBean);
                }
            }
        }
    }

    public void loadAdsForPlace(Context context, String place) {
        // While no bean is registered, parsing is retried on each call.
        if (adsByPlace.size() == 0) {
            try {
                loadConfig(context);
            } catch (JSONException e) {
            }
        }
        if (!cacheEnabled) {
            return;
        }
        ArrayList<AdBean> adsInPlace = adsByPlace.get(place);
        if (adsInPlace != null) {
            for (final AdBean ad : adsInPlace) {
                // Each bean decides from its own status whether to start a new request; Facebook
                // beans with a delegate return without loading.
                ad.loadAd(context);
            }
        }
    }
    /**
     * Returns the first ready bean in the place's list, or null; a list of two or more is
     * reordered in place on every call.
     */
    private AdBean pickAd(Context context, String place) {
        ArrayList<AdBean> adsInPlace = adsByPlace.get(place);
        if (adsInPlace != null && adsInPlace.size() > 0) {
            if (adsInPlace.size() > 1) {
                // Shuffling and then a stable sort put prioritySource beans first, each group
                // still in random order; with two sources and prioritySource "fb", the list
                // [admob, fb, admob] starts with fb.
                Collections.shuffle(adsInPlace);
                if (!TextUtils.equals(prioritySource, "0")) {
                    Collections.sort(adsInPlace, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareBySource((AdBean) o1, (AdBean) o2);
                        }

                        public int compareBySource(AdBean adBean1, AdBean adBean2) {
                            if (TextUtils.equals(adBean1.source, adBean2.source)) {
                                return 0;
                            }
                            if (TextUtils.equals(adBean1.source, prioritySource)) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    });
                }
            }
            for (int i = 0; i < adsInPlace.size(); i++) {
                AdBean adBean = adsInPlace.get(i);
                if (adBean.isReady()) {
                    return adBean;
                }
            }
        }
        return null;
    }

    /**
     * Same ordering as pickAd, but only a bean whose source equals preferSource can be returned;
     * an empty preferSource falls back to pickAd over all sources.
     */
    public AdBean pickAdFromSource(Context context, String place, String preferSource) {
        if (TextUtils.isEmpty(preferSource)) {
            return pickAd(context, place);
        }
        ArrayList<AdBean> adsInPlace = adsByPlace.get(place);
        if (adsInPlace != null && adsInPlace.size() > 0) {
            if (adsInPlace.size() > 1) {
                Collections.shuffle(adsInPlace);
                if (!TextUtils.equals(prioritySource, "0")) {
                    Collections.sort(adsInPlace, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareBySource((AdBean) o1, (AdBean) o2);
                        }

                        public int compareBySource(AdBean adBean1, AdBean adBean2) {
                            if (TextUtils.equals(adBean1.source, adBean2.source)) {
                                return 0;
                            }
                            if (TextUtils.equals(adBean1.source, prioritySource)) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    });
                }
            }
            for (int i = 0; i < adsInPlace.size(); i++) {
                AdBean adBean = adsInPlace.get(i);
                if (TextUtils.equals(adBean.source, preferSource)) {
                    if (adBean.isReady()) {
                        return adBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only isReady is checked; the list is not reordered and nothing is loaded.
     */
    public boolean hasAd(String place) {
        if (!cacheEnabled) {
            return true;
        }
        ArrayList<AdBean> adsInPlace = adsByPlace.get(place);
        if (adsInPlace != null && adsInPlace.size() > 0) {
            for (int i = 0; i < adsInPlace.size(); i++) {
                AdBean adBean = adsInPlace.get(i);
                if (adBean.isReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the bean it picked even if nothing could be drawn, and null when no bean of the
     * wanted source is ready; a bean whose source is neither "fb" nor "admob" is returned without
     * being shown.
     */
    public AdBean showAd(Context context, String place, String preferSource, ViewGroup parent, View.OnClickListener clickListener) {

        AdBean ad = pickAdFromSource(context, place, preferSource);
        if (ad != null) {
            switch (ad.source) {
                case "fb": {
                    bindAd(ad, context, parent, clickListener);
                }
                break;
                case "admob": {
                    showAdOfType(ad, context, parent, clickListener);
                }
                break;
            }
        }
        return ad;
    }

    /**
     * Interstitials are shown directly; the three native types go to the AdFacebookBean helpers,
     * which cast the bean, so this path expects an "fb" bean.
     */
    private void bindAd(AdBean ad, Context context, ViewGroup parent, View.OnClickListener clickListener) {
        if (TextUtils.equals("interstitial", ad.type)) {
            Object o = ad.getAd();
            if (o instanceof InterstitialAd) {
                ((InterstitialAd) o).show();
            }
        } else if (TextUtils.equals("native", ad.type)) {
            AdFacebookBean.addNativeAd((AdFacebookBean) ad, context, parent, clickListener);
        } else if (TextUtils.equals("native_template", ad.type)) {
            AdFacebookBean.addNativeTemplateAd((AdFacebookBean) ad, context, parent, clickListener);
        } else if (TextUtils.equals("native_banner", ad.type)) {
            AdFacebookBean.addNativeBannerAd((AdFacebookBean) ad, context, parent, clickListener);
        } else if (TextUtils.equals("banner", ad.type)) {
            if (ad.getAd() instanceof AdView) {
                AdView o = (AdView) ad.getAd();
                // getAd returns the same AdView on every show, so it is detached from any previous
                // parent first; addView would otherwise throw because a view can have only one
                // parent.
                if (o.getParent() != null) {
                    ((ViewGroup) o.getParent()).removeView(o);
                }
                parent.addView(o);
            }
        }
    }

    private void showAdOfType(AdBean ad, Context context, ViewGroup parent, View.OnClickListener clickListener) {
        switch (ad.type) {
            case "banner": {
                com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) ad.getAd();
                // A banner that already has a parent, or a null parent argument, leaves everything
                // untouched.
                if (adView != null && adView.getParent() == null && parent != null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    final MixNativeAdView mNativeMailListAdView = (MixNativeAdView) inflater.inflate(R.layout.mix_fb_native_ad, parent, false);
                    View close = mNativeMailListAdView.findViewById(R.id.close);
                    ViewGroup recommendContainer = (ViewGroup) mNativeMailListAdView.findViewById(R.id.fb_recommend_container);
                    if (recommendContainer != null) {
                        recommendContainer.removeAllViews();
                        if (close != null) {
                            if (close.getParent() != null) {
                                ((ViewGroup) close.getParent()).removeView(close);
                            }
                            recommendContainer.addView(close);
                            // Unlike the Facebook helpers, this close button only forwards the
                            // click and does not hide or remove the banner.
                            close.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (clickListener != null) {
                                        clickListener.onClick(v);
                                    }
                                }
                            });
                        }
                        recommendContainer.setVisibility(View.VISIBLE);
                        recommendContainer.addView(adView);
                        parent.addView(mNativeMailListAdView);
                    }
                }
            }
            break;
            case "native": {
                NativeAd nativeAd = (NativeAd) ad.getAd();
            }
            break;
            case "interstitial": {
                com.google.android.gms.ads.InterstitialAd ad1 = (com.google.android.gms.ads.InterstitialAd) ad.getAd();
                ad1.show();
            }
            break;
        }
    }
}
