/*
 * Shows a first-launch screen with a terms and privacy notice, or goes straight to MainActivity
 * once the ShowSplash preference is false. onCreate reads that preference. On the direct path it
 * runs updatePrimeViewState and forwards at once. Otherwise it picks a layout by device type,
 * aspect ratio and density, builds a clickable notice text, and wires the start and exit buttons.
 * Tapping start initialises UMConfigure and Utils, opens MainActivity and stores ShowSplash as
 * false. onResume reapplies the notice text kept in privacySpan.
 */
package com.video.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.utils.ConfigUtils;
import com.base.common.utils.JudgePackNameUtils;
import com.camera.function.main.privacy.HelpActivity;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.da.config.service.DaMixggRequestHelper;
import com.umeng.commonsdk.UMConfigure;
import com.video.editor.cool.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;

public class SplashActivity extends AppCompatActivity {
    /**
     * Mirrors the ShowSplash preference; it is true by default so a fresh install sees the notice,
     * and only the start button sets it to false before writing it back.
     */
    private Boolean showSplash;
    private SharedPreferences prefs;
    /**
     * Editor created from prefs on the splash path and kept so the start button's listener can
     * persist ShowSplash.
     */
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout exitAppView;
    private TextView privacyText;
    private TextView privacyStartView;
    /**
     * Notice text with its link spans, kept in a field so onResume can set it again; it stays null
     * if building it threw before assignment.
     */
    private SpannableStringBuilder privacySpan;

    /**
     * Uses reflection to set Activity's private mCalled flag to true. The framework checks this
     * flag after lifecycle callbacks such as onResume and raises an error when it is false, so
     * this lets onResume's catch block act as if super.onResume had completed. Any reflection
     * failure is swallowed and leaves the flag as it was.
     */
    private void markActivityCalled() {
        try {
            Class<Activity> clazz = Activity.class;
            Field mCalled = clazz.getDeclaredField("mCalled");
            mCalled.setAccessible(true);
            mCalled.setBoolean(this, true);
        } catch (Exception exception) {
            //ignore
        }
    }

    /**
     * Decides whether the prime view shows on this launch. Nothing changes for one-time-pay users
     * or when is_show_prime_user is false. Otherwise is_show_prime_view becomes true and
     * show_prime_view_time is reset once more than 259200 seconds have passed, and it becomes
     * false before that. Because the stored time defaults to 0, the first check finds a gap far
     * above the limit and turns the view on.
     */
    private void updatePrimeViewState(Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_one_time_pay", false)) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_show_prime_user", false)) {

                long nowTime = System.currentTimeMillis();
                Long startTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("show_prime_view_time", 0);
                // Example: a start 100000 s ago gives 100000, below the limit, so the view stays
                // off; a start four days ago gives 345600 and turns it on. A clock moved backwards
                // yields a negative value, which also keeps it off.
                long time = (nowTime - startTime) / (long) 1000; // Time between two times, unit is second
                if (time > 259200) {
                    // 72 hours has went since show prime view, show it again
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_show_prime_view", true).apply();
                    // Restarting the timestamp here means the next 72-hour window is counted from
                    // this launch.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("show_prime_view_time", System.currentTimeMillis()).apply();
                } else {
                    // Don't show prime view, because less than 72 hours has went since show prime view last time
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_show_prime_view", false).apply();
                }
            }
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                // Dropping the saved fragment state before super.onCreate stops the support
                // library from recreating fragments of a previous instance during restore.
                savedInstanceState.remove("android:support:fragments");
            }

            super.onCreate(savedInstanceState);

            // One-time cleanup: the key defaults to true, so on the first run draft.json in the
            // app's external files directory is deleted. The key is then stored as false and later
            // launches skip this step.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("need_delete_draft_file", true)) {
                File draftFile = new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
                if (draftFile.exists()) {
                    draftFile.delete();
                }
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("need_delete_draft_file", false).apply();
            }


            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefsEditor = prefs.edit();
            // Defaults to true, so the notice keeps showing until the start button stores false.
            showSplash = prefs.getBoolean("ShowSplash", true);
            if (!showSplash) {
                //enter directly
                updatePrimeViewState(this);

                // Opens MainActivity, closes this screen and swaps the default transition for a
                // fade-in; the return skips all splash setup below.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.activity_alpha_in, 0);
                return;
            }

            int w_screen = ScreenUtils.getScreenWidth();
            int h_screen = ScreenUtils.getScreenHeight();
            // For example, with h_screen 2340 and w_screen 1080 the ratio is about 2.17, above
            // 1.9, so ScreenUtils.getScreenDensityDpi() then picks between the two phone layouts.
            float aspect_ratio_screen = h_screen * 1.0f / w_screen * 1.0f;

            // Tablets get their own layout. On phones, only screens taller than 1.9 times their
            // width with density above 480 dpi use activity_splash_max. For example, 440 dpi gives
            // activity_splash and 560 dpi gives activity_splash_max, while a 16:9 screen (ratio
            // 1.78) always gets activity_splash.
            if (ConfigUtils.isTablet()) {
                setContentView(R.layout.activity_splash_tab);
            } else {
                if (aspect_ratio_screen > 1.9) {
                    if (ScreenUtils.getScreenDensityDpi() <= 480) {
                        setContentView(R.layout.activity_splash);
                    } else {
                        setContentView(R.layout.activity_splash_max);
                    }
                }else{
                    setContentView(R.layout.activity_splash);
                }
            }

            privacyText = (TextView) findViewById(R.id.privacy_text);


            privacyStartView = (TextView) findViewById(R.id.privacy_start);
            // The start button is the only place here that stores ShowSplash as false. It runs the
            // library setup, opens MainActivity, and makes the next launch go straight in.
            privacyStartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // UMConfigure.init runs on a plain background thread so it does not hold up
                    // the transition; nothing waits for it to finish.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UMConfigure.init(SplashActivity.this, UMConfigure.DEVICE_TYPE_PHONE, null);
                        }
                    }).start();

                    Utils.init(getApplication());
                    // The static field on DaMixggRequestHelper is assigned only when the package
                    // name passes JudgePackNameUtils.isVideoEditorPackName; other package names
                    // leave it as it was.
                    if (JudgePackNameUtils.isVideoEditorPackName(getPackageName())) {
                        DaMixggRequestHelper.a = "https://config.example/video_editor_cfg.txt";
                    }

                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);

                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.activity_in, 0);
                    // The preference is written after finish; apply records it in memory at once
                    // and saves it in the background, so closing the activity does not lose it.
                    showSplash = false;
                    if (prefsEditor != null) {
                        prefsEditor.putBoolean("ShowSplash", showSplash);
                        prefsEditor.apply();
                    }
                }
            });

            exitAppView = (LinearLayout) findViewById(R.id.exit_app);
            // Exit only finishes this screen and leaves ShowSplash untouched, so the notice
            // appears again on the next launch.
            exitAppView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SplashActivity.this.finish();
                }
            });

            try {
                String teams_of_service = this.getResources().getString(R.string.teams_service_text);
                String privacy_policy = this.getResources().getString(R.string.privacy_policy_text);
                String str_total = this.getResources().getString(R.string.teams_service_detail);

                privacySpan = new SpannableStringBuilder(str_total);
                // Each link range is found by indexOf in the full notice text. Example: if the
                // terms string starts at index 30 and is 16 characters long, its spans cover 30 to
                // 46. If either string is absent, indexOf gives -1 and setSpan throws. The catch
                // then skips setting the text, and onResume later sets privacySpan with only the
                // spans added before the failure.
                int indexOfTeamsOfService0 = str_total.indexOf(teams_of_service);
                int indexOfTeamsOfService1 = indexOfTeamsOfService0 + teams_of_service.length();
                int indexOfPrivacyPolicy0 = str_total.indexOf(privacy_policy);
                int indexOfPrivacyPolicy1 = indexOfPrivacyPolicy0 + privacy_policy.length();

                //Teams of service actions
                privacySpan.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        //Start HelpActivity, show info
                        Intent intent = new Intent(SplashActivity.this, HelpActivity.class);
                        // Both links open HelpActivity with the same show_or_hide_title value and
                        // differ only in switch_webview_select: 206 for the terms link and 205 for
                        // the privacy link.
                        intent.putExtra("show_or_hide_title", 101);
                        intent.putExtra("switch_webview_select", 206);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, 0);
                    }
                }, indexOfTeamsOfService0, indexOfTeamsOfService1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Each link gets three spans over the same range: click handling, accent colour
                // and underline. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
                // link.
                privacySpan.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.theme_default_accent_color)), indexOfTeamsOfService0, indexOfTeamsOfService1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                privacySpan.setSpan(new UnderlineSpan(), indexOfTeamsOfService0, indexOfTeamsOfService1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //Privacy policy actions
                privacySpan.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        //Start HelpActivity, show info
                        Intent intent = new Intent(SplashActivity.this, HelpActivity.class);
                        intent.putExtra("show_or_hide_title", 101);
                        intent.putExtra("switch_webview_select", 205);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, 0);
                    }
                }, indexOfPrivacyPolicy0, indexOfPrivacyPolicy1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                privacySpan.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.theme_default_accent_color)), indexOfPrivacyPolicy0, indexOfPrivacyPolicy1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                privacySpan.setSpan(new UnderlineSpan(), indexOfPrivacyPolicy0, indexOfPrivacyPolicy1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod routes taps on the text to the ClickableSpan objects; without
                // it the links would only be coloured.
                privacyText.setMovementMethod(LinkMovementMethod.getInstance());
                privacyText.setText(privacySpan);
            } catch (Exception exception) {
            }

            // Both values are written each time the splash screen is set up, but not on the
            // direct-entry path.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("backhome_time", System.currentTimeMillis()).apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_first_go_video_selector", true).apply();

            //Set if show prime single user
            boolean isJudgedIfShowPrime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_judged_if_showprime", false);
            // One-time random split: nextInt(10) yields 0 to 9. A 0 (one chance in ten) stores
            // is_show_prime_user as false, and 1 to 9 store true. is_judged_if_showprime is then
            // set, so the draw is not repeated while the preferences persist.
            if (isJudgedIfShowPrime == false) {

                int randomNum = new Random().nextInt(10);
                if (randomNum == 0) {
                    //Set to false, where means not show prime view
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_show_prime_user", false).apply();
                } else {
                    //Where means "need show prime view at some time"
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_show_prime_user", true).apply();
                }
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_judged_if_showprime", true).apply();
            }

            // Removes the window's background drawable, leaving only the layout to draw.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception exception) {
            // Any exception anywhere in onCreate ends the whole process rather than leaving a
            // partly built screen.
            try {
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            } catch (Exception ignored) {
                //ignore
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions thrown by the superclass while the activity is destroyed are swallowed.
        try {
            super.onDestroy();
        } catch (Exception exception) {
            //ignore
        }
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Back closes the splash with no exit animation and returns true so default back handling
        // does not also run; ShowSplash is not changed.
        if (key == KeyEvent.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(0, 0);
            return true;
        }
        return super.onKeyDown(key, event);
    }


    @Override
    protected void onResume() {
        try {
            // Setting the movement method and text again on every resume restores the clickable
            // notice. If privacyText was never found, or any call here throws (super.onResume
            // included), the catch runs markActivityCalled so the framework's super-call check
            // does not add its own error.
            super.onResume();

            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            privacyText.setText(privacySpan);
        } catch (Exception exception) {
            markActivityCalled();
        }
    }
}
