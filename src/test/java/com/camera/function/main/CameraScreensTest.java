/*
 * Robolectric checks of the privacy gate, prime detail and prime purchase screens, made through
 * started intents, loaded asset pages and finishing state.
 */
package com.camera.function.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.camera.function.main.billing.PrimeActivity;
import com.camera.function.main.billing.PrimeDetailActivity;
import com.camera.function.main.privacy.HelpActivity;
import com.camera.function.main.privacy.PrivacyActivity;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.video.editor.cool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {
    @Test
    public void privacyGateLinksItsPagesAndOpensTheCameraOnceAccepted() {
        PrivacyActivity gate = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView text = gate.findViewById(R.id.privacy_text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The privacy text must carry exactly two clickable links.
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(text);
            // getNextStartedActivity consumes the intent, so each link's own intent is checked.
            Intent help = shadowOf(gate).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
            // The link's covered text picks the expected extra: "Terms of Service" expects 206,
            // and the other link 205.
            boolean terms = spanned.toString().substring(spanned.getSpanStart(link), spanned.getSpanEnd(link)).equals("Terms of Service");
            assertEquals(terms ? 206 : 205, help.getIntExtra("switch_webview_select", 0));
        }
        gate.findViewById(R.id.privacy_start).performClick();
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // Accepting starts the camera and closes the gate.
        assertTrue(gate.isFinishing());

        PrivacyActivity later = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Once accepted, a new gate finishes at once and forwards straight to the camera.
        assertTrue(later.isFinishing());
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void primeDetailShowsThePrimePageOnlyForItsExtra() {
        Intent prime = new Intent().putExtra("is_prime_detail", "prime");
        PrimeDetailActivity detail = Robolectric.buildActivity(PrimeDetailActivity.class, prime).setup().get();
        // The "prime" extra loads prime_detail.html. Without it, privacy.html loads, as the next
        // lines check.
        assertEquals("file:///android_asset/prime_detail.html", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        PrimeDetailActivity other = Robolectric.buildActivity(PrimeDetailActivity.class).setup().get();
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) other.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(other.isFinishing());
    }

    @Test
    public void primeOpensWithItsFontsAndClosesOnBack() {
        PrimeActivity prime = Robolectric.buildActivity(PrimeActivity.class).setup().get();
        assertFalse(prime.isFinishing());
        prime.findViewById(R.id.back).performClick();
        assertTrue(prime.isFinishing());
    }

    @Test
    public void primeBuysHalfAYearThroughTheBillingManagerWhichAnswersUnpaid() {
        PrimeActivity prime = Robolectric.buildActivity(PrimeActivity.class).setup().get();
        // Idling first lets setup callbacks posted at launch run before the clicks.
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the half-year plan, then presses buy.
        prime.findViewById(R.id.prime_half_year).performClick();
        prime.findViewById(R.id.prime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prime.isFinishing());
        // With no completed purchase the screen stays open and the stored flag stays false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(prime).getBoolean("is_prime_month", false));
    }
}
