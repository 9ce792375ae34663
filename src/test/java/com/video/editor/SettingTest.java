/*
 * Checks two settings entries. Privacy, reached from the home screen's setting button, opens the
 * help screen on the bundled privacy page under the privacy title. Rate shows a dialog whose
 * button opens the app's store page, records that rate was clicked and closes the dialog. Clicks
 * only record the next activity, so each screen is built from the intent that was recorded.
 */
package com.video.editor;

import static com.video.editor.VideoToolSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.camera.function.main.privacy.HelpActivity;
import com.video.editor.cool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Test
    public void privacyEntryOpensHelpOnThePrivacyPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        // Built from the intent main started for SettingActivity, as returned by started.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();

        setting.findViewById(R.id.setting_privacy).performClick();
        Intent intent = started(setting, HelpActivity.class);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The privacy page is loaded from the app's assets into the help web view.
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
        assertEquals(help.getString(R.string.privacy_policy_text), ((TextView) help.findViewById(R.id.help_title)).getText().toString());
    }

    @Test
    public void rateEntryShowsTheRateDialogWhichOpensPlay() {
        // Built directly, without going through the home screen.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.go_rate).performClick();
        Intent play = shadowOf(setting).getNextStartedActivity();
        // A market URI carrying the app's package; the package set on the intent limits which app
        // can handle it.
        assertEquals("market://details?id=com.video.editor.cool", play.getDataString());
        assertEquals("com.android.vending", play.getPackage());
        // The click is stored in prime_is_click_btn_to_rate; the default is false, so true means
        // it was written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(setting).getBoolean("prime_is_click_btn_to_rate", false));
        // The dialog closes itself after the button is pressed.
        assertFalse(dialog.isShowing());
    }
}
