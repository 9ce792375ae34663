/*
 * A FrameLayout that fills an inflated layout with the fields of an Audience Network NativeAd and
 * registers it for clicks. onFinishInflate finds the child views by id, so the view has to be
 * inflated from a layout containing them before bindAd is called. bindAd sets the texts, splits a
 * long body over two lines, adds an AdOptionsView beside the title, and picks the clickable views
 * from MixAdIntentService.isClickAreaOnlyButton. setActionCallSize, setContainerMargins and
 * setAdParentVisible adjust the layout afterwards.
 */
package com.garnolia.ad.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.garnolia.ad.R;
import com.garnolia.ad.service.MixAdIntentService;

import java.util.ArrayList;
import java.util.List;

public class MixNativeAdView extends FrameLayout {
    private MImageView coverImage;
    private MImageView iconImage;
    private MTextView titleView;
    private MTextView summaryView;
    private MTextView actionCallView;
    private MTextView actionCallSmallView;
    private TextView sponsoredView;
    private LinearLayout recommendContainer;
    private NativeAd nativeAd;

    private MTextView summaryView1;
    private MTextView summaryView2;
    private MTextView socialView;
    private OnClickListener clickListener;
    private Rect bounds = new Rect();

    public MixNativeAdView(Context context) {
        super(context);
    }

    public MixNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MixNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MixNativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bindAd uses the cover, icon, title, social, both action-call and sponsored views without
        // null checks, so the layout must contain all of them.
        recommendContainer = findViewById(R.id.fb_recommend_container);

        coverImage = findViewById(R.id.cover_image);
        iconImage = findViewById(R.id.fb_detail_icon);
        titleView = findViewById(R.id.fb_ad_title);
        summaryView = findViewById(R.id.fb_ad_summary_textview);
        actionCallView = findViewById(R.id.fb_ad_action_call);
        actionCallSmallView = findViewById(R.id.fb_ad_action_call_small);
        sponsoredView = findViewById(R.id.cover_ad_sponsored);

        summaryView1 = findViewById(R.id.fb_ad_summary_textview_1);
        summaryView2 = findViewById(R.id.fb_ad_summary_textview_2);

        socialView = findViewById(R.id.fb_ad_social);
    }

    public void bindAd(NativeAd ad) {
        this.nativeAd = ad;
        // The ad is stored even when not loaded, but then no view is touched.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }

        // The cover is half the screen width tall, e.g. 540 px on a 1080 px wide screen.
        coverImage.getLayoutParams().height = getContext().getResources().getDisplayMetrics().widthPixels / 2;

        titleView.setText(nativeAd.getAdvertiserName());
        String summary1 = nativeAd.getAdBodyText();
        List<View> clickableViews = new ArrayList<>();
        if (summaryView != null && !TextUtils.isEmpty(summary1)) {
            summary1 = summary1.replace("\n", " ");
            summaryView.setVisibility(VISIBLE);
            // Screen width minus the ad_summary_padding dimension, e.g. 1080 - 96 = 984 px.
            float maxWidth = (int) (getResources().getDisplayMetrics().widthPixels -
                getResources().getDimension(R.dimen.ad_summary_padding));
            float measureText = summaryView.getPaint().measureText(summary1);
            if (measureText > maxWidth) {
                // Split the summary across two lines at the estimated fitting character count
                int end = (int) (maxWidth / measureText * summary1.length()) - 1;
                // Example: a 100-character body measuring 1500 px with maxWidth 984 gives
                // (int)(0.656 * 100) - 1 = 64, so the first 64 characters go to summaryView1 and
                // the rest to summaryView2; an out-of-range end keeps the full text in
                // summaryView.
                if (end < 0 || end >= summary1.length()) {
                    summaryView.setText(summary1);
                } else {
                    summaryView.setVisibility(GONE);
                    String string = summary1.substring(0, end);
                    if (summaryView1 != null) {
                        summaryView1.setText(string);
                    }
                    string = summary1.substring(end, summary1.length());
                    if (summaryView2 != null) {
                        summaryView2.setText(string);
                    }
                }
            } else {
                summaryView.setText(summary1);
            }
        }
        if (!TextUtils.isEmpty(nativeAd.getAdSocialContext())) {
            socialView.setText(nativeAd.getAdSocialContext());
            socialView.setVisibility(VISIBLE);
            // After a two-line split summaryView is GONE, so the social line is placed below it
            // only when the summary stayed on one line; socialView's parent must be a
            // RelativeLayout for this cast.
            if (summaryView.getVisibility() == VISIBLE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) socialView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.fb_ad_summary_textview);
            }
        }

        actionCallView.setText(nativeAd.getAdCallToAction());
        actionCallSmallView.setText(nativeAd.getAdCallToAction());

        sponsoredView.setText(nativeAd.getSponsoredTranslation());
        recommendContainer.setVisibility(VISIBLE);

        // The options view is pinned to the right of the title's parent and aligned with the
        // title's right edge.
        AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, null);
        ViewGroup vpTitle = (ViewGroup) titleView.getParent();

        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.fb_ad_title);
        vpTitle.addView(adOptionsView, layoutParams);

        clickableViews.add(coverImage);
        clickableViews.add(iconImage);

        // When only the button is clickable, cover and icon are dropped, so only the two
        // call-to-action views are passed to registerViewForInteraction().
        if (MixAdIntentService.isClickAreaOnlyButton(getContext())) {
            clickableViews.clear();
        }
        clickableViews.add(actionCallSmallView);
        clickableViews.add(actionCallView);
        // This view is passed as the ad root, with the cover and icon views and the chosen
        // clickable list.
        nativeAd.registerViewForInteraction(this, coverImage, iconImage, clickableViews);
    }

    public void setContainerMargins(int left, int top, int right, int bottom) {
        if (recommendContainer != null) {
            // recommendContainer's parameters are cast to FrameLayout.LayoutParams, so it must be
            // a direct child of this view.
            LayoutParams layoutParams = (LayoutParams) recommendContainer.getLayoutParams();
            layoutParams.leftMargin = left;
            layoutParams.rightMargin = right;
            layoutParams.topMargin = top;
            layoutParams.bottomMargin = bottom;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setAdParentVisible(int visible) {
        if (recommendContainer != null) {
            recommendContainer.setVisibility(visible);
        }
    }

    /**
     * Positive sizes show the large button and anything else the small one; exactly one of the two
     * is visible afterwards.
     */
    public void setActionCallSize(int size) {
        if (size > 0) {
            actionCallView.setVisibility(VISIBLE);
            actionCallSmallView.setVisibility(GONE);
        } else {
            actionCallView.setVisibility(GONE);
            actionCallSmallView.setVisibility(VISIBLE);
        }
    }

    public LinearLayout getAdParent() {
        return recommendContainer != null ? recommendContainer : null;
    }


    @Override
    public boolean performClick() {
        // The optional listener runs before the default click handling.
        if (clickListener != null) {
            clickListener.onClick(this);
        }
        return super.performClick();
    }
}
