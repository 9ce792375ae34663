/*
 * First-launch gate in front of the camera preview. On the first run, tracked by a boolean in
 * shared preferences, it shows the terms text with two tappable links to HelpActivity and a start
 * button. That button opens CameraPreviewActivity and clears the flag. On later runs the activity
 * forwards to the camera preview at once. Any exception during setup also falls back to opening
 * the camera preview.
 */
package com.camera.function.main.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;

public class PrivacyActivity extends AppCompatActivity {

    /**
     * Built once in onCreate, applied again in onResume, and cleared in onDestroy.
     */
    private SpannableStringBuilder policySpannable;
    private TextView privacyText;
    private TextView startButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The variable named density holds the screen width in pixels; the ratio is height
            // over width.
            float density = (float) this.getResources().getDisplayMetrics().widthPixels * 1.0F;
            float _scale = (float) this.getResources().getDisplayMetrics().heightPixels * 1.0F / density;
            // Tall screens above 1.9 get the alternate layout, e.g. 1080x2280 gives 2.11, while
            // 1080x1920 gives 1.78 and uses the default one.
            if ((double) _scale > 1.9D) {
                setContentView(R.layout.activity_privacy_s8);
            } else {
                setContentView(R.layout.activity_privacy);
            }
            if (isFirstRun(this)) {
                privacyText = findViewById(R.id.privacy_text);
                startButton = findViewById(R.id.privacy_start);
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The flag is cleared only through this button, so leaving without
                            // tapping shows this screen again on the next launch.
                            Intent intent = new Intent(PrivacyActivity.this, CameraPreviewActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.fast_faded_in, 0);
                            setFirstRun(PrivacyActivity.this, false);
                        } catch (Exception e) {
                        }
                    }
                });
                try {
                    String serviceText = this.getResources().getString(R.string.teams_service_text);
                    String privacyText1 = this.getResources().getString(R.string.privacy_policy_text);
                    String spanString = this.getResources().getString(R.string.teams_service_detail);
                    policySpannable = new SpannableStringBuilder(spanString);
                    // indexOf returns -1 if the link text is absent. setSpan then throws an index
                    // exception that the inner catch does not handle, so the outer catch opens the
                    // camera preview.
                    int sIndex = spanString.indexOf(serviceText);
                    int eIndex = sIndex + serviceText.length();
                    // Both links open HelpActivity with the same title extra and differ only in
                    // the selector value, 206 here and 205 for the privacy link.
                    policySpannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(PrivacyActivity.this, HelpActivity.class);
                            intent.putExtra("show_or_hide_title", 101);
                            intent.putExtra("switch_webview_select", 206);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }, sIndex, eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    policySpannable.setSpan(new ForegroundColorSpan(0xFFF4A6D0), sIndex, eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    policySpannable.setSpan(new UnderlineSpan(), sIndex, eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int sIndex2 = spanString.indexOf(privacyText1);
                    int eIndex2 = sIndex2 + privacyText1.length();
                    policySpannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(PrivacyActivity.this, HelpActivity.class);
                            intent.putExtra("show_or_hide_title", 101);
                            intent.putExtra("switch_webview_select", 205);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }, sIndex2, eIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    policySpannable.setSpan(new ForegroundColorSpan(0xFFF4A6D0), sIndex2, eIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    policySpannable.setSpan(new UnderlineSpan(), sIndex2, eIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod makes the ClickableSpans respond to taps.
                    privacyText.setMovementMethod(LinkMovementMethod.getInstance());
                    privacyText.setLongClickable(false);
                    privacyText.setText(policySpannable);

                } catch (Resources.NotFoundException ignore) {
                }
            } else {
                // Returning users skip this screen; finish removes it so Back from the preview
                // does not return here.
                try {
                    Intent intent = new Intent(this, CameraPreviewActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                }
            }
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(this, CameraPreviewActivity.class);
                startActivity(intent);
                finish();
            } catch (Exception e2) {
            }
        }
    }

    public boolean isFirstRun(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the flag defaults to true, so a fresh install counts as
        // a first run.
        SharedPreferences preferences = context.getSharedPreferences("AppStartFirstActions", 0);
        return preferences.getBoolean("IsFirstRunWelcome", true);
    }

    public void setFirstRun(Context context, boolean bFirst) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences("AppStartFirstActions", 0).edit().putBoolean("IsFirstRunWelcome", bFirst).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page to the analytics agent; paired with the calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("PrivacyActivity");
        // On later runs privacyText was never looked up and is null, so the resulting exception is
        // swallowed here.
        try {
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            privacyText.setLongClickable(false);
            privacyText.setText(policySpannable);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("PrivacyActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous ClickableSpans hold a reference to this activity; clearing them drops
        // those references from the builder.
        if (policySpannable != null) {
            policySpannable.clearSpans();
            policySpannable = null;
        }
    }
}
