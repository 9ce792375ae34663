/*
 * Holds one configured ad slot (source, place, type and placement id) together with the status
 * string and timestamps that subclasses update as an ad network answers. The nested Build turns
 * config fields into an AdMobBean or AdFacebookBean, or null for an unusable entry. The base
 * loadAd, isReady and getAd only call Slog.d and report nothing ready, so callers depend on
 * subclass overrides. setDelegate lets a bean hand those calls to another bean that shares its
 * placement id.
 */
package com.garnolia.ad;

import android.content.Context;
import android.text.TextUtils;

import com.garnolia.ad.util.Slog;

public class AdBean {

    String source = "fb";
    String place = "Boost";
    protected String type = "interstitial";
    /**
     * Takes the values "none", "loading", "suc" and "fail"; subclass loadAd implementations use it
     * to decide whether to build a new ad object.
     */
    protected String status = "none";
    String placementId;
    long loadStartTime = -1;
    /**
     * Only onAdLoaded2 sets this; -1 means no successful load yet, which isExpired treats as
     * expired.
     */
    private long loadedTime = -1;
    protected AdBean delegate;

    public void loadAd(Context context) {
        Slog.d("AdBean", "updateAd " + this.toString());
    }

    public boolean isReady() {
        Slog.d("AdBean", "checkAd " + this.toString());
        return false;
    }

    public Object getAd() {
        Slog.d("AdBean", "getAd " + this.toString());
        return null;
    }

    public void onAdLoaded2() {
        status = "suc";
        Slog.d("AdBean", "onAdLoadSuc " + this.toString());
        loadedTime = System.currentTimeMillis();
        if (TextUtils.equals(place, "setting") || TextUtils.equals(place, "edit_mode")) {
            long now = System.currentTimeMillis();
            if (loadStartTime > 0) {
                long loadDuration = (now - loadStartTime) / 1000;
            }
        }
    }

    /** A loaded ad is considered stale after 30 minutes. */
    protected boolean isExpired(Context context) {
        return loadedTime < 0 || System.currentTimeMillis() - loadedTime > 1800 * 1000;
    }

    protected static class Build {
        String source;
        String place;
        String type;

        String placementId;

        public Build setSource(String source) {
            this.source = source;
            return this;
        }

        public Build setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Build setPlace(String place) {
            this.place = place;
            return this;
        }

        public Build setType(String type) {
            this.type = type;
            return this;
        }

        AdBean build() {
            AdBean bean;
            // Any empty field, or a placement id of "0", yields null so the caller skips the
            // entry; any source other than "admob" becomes an AdFacebookBean.
            if (TextUtils.isEmpty(source) || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(place) || TextUtils.isEmpty(type)) {
                return null;
            }
            if (TextUtils.equals(placementId, "0")) {
                return null;
            }
            if (TextUtils.equals(source, "admob")) {
                bean = new AdMobBean();
            } else {
                bean = new AdFacebookBean();
            }
            bean.placementId = placementId;
            bean.source = source;
            bean.place = place;
            bean.type = type;
            return bean;
        }

    }

    @Override
    public String toString() {
        return " place:" + place + " source:" + source + " Type:" + type;
    }

    public void setDelegate(AdBean delegate) {
        this.delegate = delegate;
    }
}
