/*
 * Every id in ENTRIES gets this activity as its click listener, and onClick branches on the
 * clicked view's id. Privacy and terms both open HelpActivity with the same title extra and differ
 * only in the switch_webview_select value. Feedback starts a screen named by class string, rate
 * shows a dialog, prime opens the purchase screen, and back finishes.
 */
package com.video.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.utils.CameraDialogUtils;
import com.camera.function.main.privacy.HelpActivity;
import com.video.editor.cool.R;
import com.video.editor.view.PrimeActivity;

// Settings: privacy policy and terms, feedback, rating and the purchase screen.
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each id must exist in activity_setting, since onCreate calls setOnClickListener on whatever
     * findViewById returns.
     */
    private static final int[] ENTRIES = {R.id.setting_back, R.id.setting_privacy, R.id.setting_terms,
            R.id.setting_feedback, R.id.setting_rate, R.id.setting_prime};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        for (int id : ENTRIES) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.setting_back) {
            finish();
        } else if (id == R.id.setting_privacy || id == R.id.setting_terms) {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("show_or_hide_title", 101);
            intent.putExtra("switch_webview_select", id == R.id.setting_privacy ? 205 : 206);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, 0);
        } else if (id == R.id.setting_feedback) {
            // The target is named by a string, so this file needs no compile-time reference to its
            // class.
            startActivity(new Intent().setClassName(this, "com.camera.function.main.feedback.FeedBackActivity"));
        } else if (id == R.id.setting_rate) {
            CameraDialogUtils.showMixPrimeRateDialog(this);
        } else if (id == R.id.setting_prime) {
            startActivity(new Intent(this, PrimeActivity.class));
            overridePendingTransition(R.anim.activity_in, 0);
        }
    }
}
