/*
 * Checks the start flow and a few home-screen rules against the real activities under Robolectric:
 * consent on the splash screen, the help pages behind its two links, the draft strip fed from
 * draft.json, and the package-name check. Each test starts its activities itself and reads what
 * they started through their shadows. The preferences and external files they write all belong to
 * the one application context.
 */
package com.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.camera.function.main.privacy.HelpActivity;
import com.video.editor.cool.R;
import com.video.editor.util.PackageCheckUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The application context is used for preferences and external file paths in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchAsksConsentThenLaterLaunchesGoHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.privacy_start).getVisibility());
        splash.findViewById(R.id.privacy_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Consent is stored as ShowSplash set to false; the lookup's default of true makes a
        // missing key fail the assertion.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ShowSplash", true));

        // A second launch after consent finishes at once and forwards straight to MainActivity.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentLinksOpenTheirHelpPages() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView text = splash.findViewById(R.id.privacy_text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = new String[2];
        for (ClickableSpan link : links) {
            link.onClick(text);
            Intent intent = shadowOf(splash).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
            String url = shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl();
            // The two spans may come back in either order, so each result is placed by where its
            // span starts. A span before the first "Privacy" in the text goes to slot 0, and one
            // at or after it goes to slot 1. Each slot holds the extra the link sent and the URL
            // the help WebView loaded.
            pages[spanned.getSpanStart(link) < spanned.toString().indexOf("Privacy") ? 0 : 1] =
                    intent.getIntExtra("switch_webview_select", 0) + " " + url;
        }
        assertEquals("206 file:///android_asset/terms.html", pages[0]);
        assertEquals("205 file:///android_asset/privacy.html", pages[1]);
    }

    @Test
    public void homeShowsTheDraftsOfDraftJson() throws Exception {
        File video = new File(context.getExternalFilesDir(null), "clip.mp4");
        // The clip holds a single byte; it is written so that the path the draft names exists.
        new FileWriter(video).append("x").close();
        try (FileWriter w = new FileWriter(new File(context.getExternalFilesDir(null), "draft.json"))) {
            // The draft's id appears both in the id array and as the key of its own object, with
            // draftSize and videoSize each matching the one entry given.
            w.write("{\"draftSize\":1,\"id\":[1700000000000],\"1700000000000\":{\"videoSize\":1,\"videourl_1\":\""
                    + video.getAbsolutePath() + "\",\"title\":\"Draft 1\"}}");
        }
        // The flag is written before MainActivity is created, so its value is already in place
        // when setup runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("need_delete_draft_file", false).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View drafts = main.findViewById(R.id.draft_layout);
        // Polls up to 50 times, sleeping 100 ms and draining the main looper each round, so about
        // five seconds at most; it stops as soon as the strip is visible.
        for (int i = 0; i < 50 && drafts.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, drafts.getVisibility());
    }

    @Test
    public void packageCheckPassesOnlyTheAppsOwnName() {
        // Only the package name the app runs under is accepted; any other name is refused.
        assertTrue(PackageCheckUtils.isValid(context.getPackageName()));
        assertFalse(PackageCheckUtils.isValid("com.example.repackaged"));
    }
}
