/*
 * Shows the premium subscription screen: a two-page image carousel with dot indicators and a
 * banner, three plan rows (monthly, half-year, yearly), and a shaking purchase button. onCreate
 * chooses a tall or normal layout from the screen's aspect ratio, registers a broadcast receiver
 * that closes the screen, builds the views, and creates the BillingManager. Tapping a plan row
 * updates three mutually exclusive flags and the check icons, and the purchase button starts a
 * subscription purchase for whichever flag is set. When the billing callback reports a purchase
 * for any of those same three product ids, a prime flag is saved to default SharedPreferences and
 * the screen closes.
 */
package com.camera.function.main.billing;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.prime.BillingManager;

import java.util.ArrayList;
import java.util.List;

public class PrimeActivity extends AppCompatActivity implements View.OnClickListener, BillingManager.BillingUpdatesListener {
    private ImageView backButton, point1, point2;
    private FrameLayout primeButton;
    private RelativeLayout monthlyLayout, halfYearLayout, yearLayout;
    private ImageView monthlyCheck, halfYearCheck, yearCheck;
    private ImageView bannerIcon;
    private TextView bannerText;
    private ObjectAnimator animator;
    /**
     * Exactly one of these is true at a time; the yearly plan is preselected, which matches the
     * unchecked and checked icons the layout is expected to start with.
     */
    private boolean monthlySelected = false, halfYearSelected = false, yearSelected = true;
    /**
     * The carousel's fixed set of pages; the adapter hands out these same two views rather than
     * creating new ones.
     */
    private ArrayList<ImageView> pageViews = new ArrayList<>();
    private BillingManager billingManager;
    private ViewPager viewPager;
    /**
     * Screen height divided by width, set in onCreate before initViews reads it to pick page
     * images.
     */
    private float aspectRatio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float widthPixels = 1.0f * outMetrics.widthPixels;
        float heightPixels = 1.0f * outMetrics.heightPixels;
        // Example: a 1080 by 2220 screen gives about 2.06, so the tall layout is used, while 1080
        // by 1920 gives about 1.78 and uses the normal one.
        aspectRatio = heightPixels / widthPixels;
        if (aspectRatio > 1.9) {
            setContentView(R.layout.activity_prime_s8);
        } else {
            setContentView(R.layout.activity_prime);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_finish");
        // Another screen can close this one by sending the "receiver_finish" action; the receiver
        // is unregistered in onDestroy.
        registerReceiver(finishReceiver, intentFilter);
        getWindow().setBackgroundDrawable(null);
        initViews();
        bindClickListeners();
        // Created last, after the views exist, and passes this activity both as the context and as
        // the listener for purchase updates.
        billingManager = new BillingManager(this, this);
    }

    // Gets only purchases whose signature passed the check.
    @Override
    public void onPurchasesUpdated2(List<Purchase> purchases) {
        // The first purchase whose e() value contains any of the three product ids that onClick
        // buys saves the prime flag and finishes the activity; the return stops further matches
        // from finishing it twice.
        for (Purchase purchase : purchases) {
            for (String productId : new String[]{"prime_key_monthly", "s_camera_subs_half_yearly_s", "s_camera_subs_yearly_s"}) {
                if (purchase.e().contains(productId)) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_prime_month", true).apply();
                    finish();
                    return;
                }
            }
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        primeButton = findViewById(R.id.prime);
        point1 = findViewById(R.id.point1);
        point2 = findViewById(R.id.point2);
        bannerIcon = findViewById(R.id.banner_icon);
        bannerText = findViewById(R.id.banner_text);
        viewPager = findViewById(R.id.viewPager);
        ImageView pageView1 = new ImageView(this);
        pageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        if (aspectRatio > 1.9) {
            pageView1.setImageResource(R.drawable.ic_prime_filter_max);
        } else {
            pageView1.setImageResource(R.drawable.ic_prime_filter);
        }

        ImageView pageView2 = new ImageView(this);
        pageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        if (aspectRatio > 1.9) {
            pageView2.setImageResource(R.drawable.ic_prime_ad_max);
        } else {
            pageView2.setImageResource(R.drawable.ic_prime_ad);
        }

        pageViews.add(pageView1);
        pageViews.add(pageView2);
        // Page 0 is shown first, so the dots and banner are set to the page-0 state by hand; the
        // listener below only fires on later page changes.
        viewPager.setCurrentItem(0);
        point1.setImageResource(R.drawable.ic_prime_point_select);
        point2.setImageResource(R.drawable.ic_prime_point_unselect);
        bannerIcon.setImageResource(R.drawable.ic_prime_filter_store);
        bannerText.setText("Professional filter store");
        // Keeps the dot indicators and the banner in step with the visible page; positions other
        // than 0 and 1 leave them unchanged, which cannot happen with two pages.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    point1.setImageResource(R.drawable.ic_prime_point_select);
                    point2.setImageResource(R.drawable.ic_prime_point_unselect);
                    bannerIcon.setImageResource(R.drawable.ic_prime_filter_store);
                    bannerText.setText("Professional filter store");
                } else if (position == 1) {
                    point1.setImageResource(R.drawable.ic_prime_point_unselect);
                    point2.setImageResource(R.drawable.ic_prime_point_select);
                    bannerIcon.setImageResource(R.drawable.ic_prime_no_ad);
                    bannerText.setText("No ads");
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(new MyPagerAdapter());

        monthlyLayout = findViewById(R.id.prime_monthly);
        halfYearLayout = findViewById(R.id.prime_half_year);
        yearLayout = findViewById(R.id.prime_year);
        monthlyCheck = findViewById(R.id.check_monthly);
        halfYearCheck = findViewById(R.id.check_half_year);
        yearCheck = findViewById(R.id.check_year);
        // Several text views get one of three asset fonts; createFromAsset fails if the named font
        // file is missing from assets.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Poppins-MediumItalic.otf");
        TextView freeText = findViewById(R.id.free_text);
        freeText.setTypeface(type);
        type = Typeface.createFromAsset(getAssets(), "fonts/Poppins-Light.otf");
        TextView desc1 = findViewById(R.id.desc_1);
        desc1.setTypeface(type);
        TextView desc2 = findViewById(R.id.desc_2);
        desc2.setTypeface(type);
        TextView desc3 = findViewById(R.id.desc_3);
        desc3.setTypeface(type);
        type = Typeface.createFromAsset(getAssets(), "fonts/Poppins-Regular.otf");
        TextView text2 = findViewById(R.id.text2);
        text2.setTypeface(type);
        TextView text4 = findViewById(R.id.text4);
        text4.setTypeface(type);
        TextView text6 = findViewById(R.id.text6);
        text6.setTypeface(type);
        TextView primeText = findViewById(R.id.prime_text);
        primeText.setTypeface(type);
        type = Typeface.createFromAsset(getAssets(), "fonts/Poppins-Light.otf");
        TextView detailText = findViewById(R.id.detail_text);
        detailText.setTypeface(type);
    }

    /**
     * Serves the prebuilt pageViews list; because instantiateItem returns the view itself as the
     * page key, isViewFromObject can compare by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view so it has no parent and can be added again when the page is
            // instantiated once more.
            container.removeView(pageViews.get(position));
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        primeButton.setOnClickListener(this);
        monthlyLayout.setOnClickListener(this);
        halfYearLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(PrimeActivity.class.getSimpleName());
        // Shakes the purchase button between +15 and -15 pixels, 150 ms per sweep, back and forth
        // without end until onDestroy cancels it.
        animator = ObjectAnimator.ofFloat(primeButton, "translationX", 15.0f, -15.0f);
        animator.setDuration(150);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(PrimeActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the registerReceiver call in onCreate.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        if (animator != null) {
            animator.cancel();
        }
        // Clearing the reference after destroy keeps a second onDestroy pass from using the
        // manager again.
        if (null != billingManager) {
            billingManager.destroy();
            billingManager = null;
        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the exact "receiver_finish" action closes the screen; the exit animation
            // replaces the default transition.
            if (intent != null && intent.getAction().equals("receiver_finish")) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }

        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.prime) {
            // The plan flags are checked in order, so the first true flag decides which product id
            // is bought; all three use the "subs" billing type.
            if (monthlySelected) {
                billingManager.startPurchase("prime_key_monthly", "subs");
            } else if (halfYearSelected) {
                billingManager.startPurchase("s_camera_subs_half_yearly_s", "subs");
            } else if (yearSelected) {
                billingManager.startPurchase("s_camera_subs_yearly_s", "subs");
            }
            MobclickAgent.onEvent(this, "prime_click");
        } else if (id == R.id.prime_monthly) {
            monthlyCheck.setImageResource(R.drawable.ic_check);
            halfYearCheck.setImageResource(R.drawable.ic_uncheck);
            yearCheck.setImageResource(R.drawable.ic_uncheck);
            monthlySelected = true;
            halfYearSelected = false;
            yearSelected = false;
            MobclickAgent.onEvent(this, "prime_click_monthly");
        } else if (id == R.id.prime_half_year) {
            monthlyCheck.setImageResource(R.drawable.ic_uncheck);
            halfYearCheck.setImageResource(R.drawable.ic_check);
            yearCheck.setImageResource(R.drawable.ic_uncheck);
            monthlySelected = false;
            halfYearSelected = true;
            yearSelected = false;
            MobclickAgent.onEvent(this, "prime_click_halfyear");
        } else if (id == R.id.prime_year) {
            monthlyCheck.setImageResource(R.drawable.ic_uncheck);
            halfYearCheck.setImageResource(R.drawable.ic_uncheck);
            yearCheck.setImageResource(R.drawable.ic_check);
            monthlySelected = false;
            halfYearSelected = false;
            yearSelected = true;
            MobclickAgent.onEvent(this, "prime_click_year");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes the back key so the custom exit animation replaces the default one; other
            // keys go to the normal handler.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0, com.image.singleselector.R.anim.activity_out);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
