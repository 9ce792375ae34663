/*
 * Checks the premium screen against the test billing client. Reached from home, a buy ends with
 * the billing-unavailable toast and no recorded purchase. A purchase that the test signs with its
 * own key isn't accepted either. Whether the app is paid is read from the is_one_time_pay
 * preference, and resetBilling clears test purchases after each test so none carry over.
 */
package com.video.editor;

import static com.video.editor.VideoToolSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.video.editor.cool.R;
import com.video.editor.prime.Security;
import com.video.editor.view.PrimeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrimeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetBilling() {
        // Removes purchases set by a test so later tests start with none.
        BillingClient.setTestPurchases(null);
    }

    private boolean paid() {
        // Defaults to false, so a missing preference counts as not bought.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_one_time_pay", false);
    }

    @Test
    public void homePrimeOpensThePurchaseWhichEndsNotBought() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.prime).performClick();
        // Lets the click's activity start run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PrimeActivity prime = Robolectric.buildActivity(PrimeActivity.class, started(main, PrimeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        prime.findViewById(R.id.prime_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no test purchases set, the buy click ends with this toast.
        assertEquals("Billing is not available in your device", ShadowToast.getTextOfLatestToast());
        assertFalse(paid());
        // The screen stays open when nothing was bought.
        assertFalse(prime.isFinishing());
    }

    @Test
    public void aSignedPurchaseSetByTheTestIsRefusedWithThePlaceholderKey() throws Exception {
        String json = "{\"productId\":\"cool_video_editor_one_time_pay\",\"purchaseToken\":\"token-1\",\"purchaseState\":1}";
        // A fresh RSA pair for each run, so the signature matches only this pair's public key.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // SHA1withRSA over the UTF-8 json, Base64-encoded without line breaks, is the form that
        // verifyPurchase accepts, as the assert shows.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        // the purchase is sound: its own key verifies it, the app's placeholder key does not
        assertTrue(Security.verifyPurchase(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP), json, signature));
        // Offered to the billing client as an existing purchase.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(json, signature)));

        PrimeActivity prime = Robolectric.buildActivity(PrimeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(paid());
        prime.findViewById(R.id.prime_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No toast is shown this time, yet the app still isn't marked paid and the screen stays
        // open.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(paid());
        assertFalse(prime.isFinishing());
    }
}
