/*
 * Robolectric tests of the ad layer as the home screen drives it. Each test writes an ad mix JSON
 * into the mix_ad_pref preferences before MainActivity starts, then reads AdManagerHelper's
 * private per-place map by reflection to check each entry's placement id and status. With no fill,
 * entries end as fail, the home screen starts no screen and adds no view, and the backhome_time
 * preference limits asks on returning home to one per ten seconds. Teardown nulls the helper's
 * static instance so every test builds a fresh registry from its own config.
 */
package com.garnolia.ad;

import static com.video.editor.VideoToolSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.camera.function.main.ui.CameraPreviewActivity;
import com.video.editor.MainActivity;
import com.video.editor.cool.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * The place both configs register under and the home screen's asks use.
     */
    private static final String PLACE = "ad_homepage_show_para";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void dropTheAdRegistry() throws Exception {
        // Without clearing the static instance, the next test would read the previous config's
        // entries.
        Field instance = AdManagerHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The stored time of the last back-home ask, 0 when never written.
     */
    private long askedAt() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("backhome_time", 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void returningHomeAfterTenSecondsAsksForAnAdThatDoesNotFillAndTheScreenStays() throws Exception {
        // A mix with a single admob interstitial for the place.
        context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE).edit().putString("ad_mix",
                "{\"ad_priority_source\":\"admob\",\"ad_cache_f\":1,\"ads\":[{\"ad_place\":\"" + PLACE
                        + "\",\"ad_source\":\"admob\",\"ad_type\":\"interstitial\",\"ad_pid\":\"unit_home\"}]}").apply();
        // Eleven seconds ago is past the ten-second gap, so the first return home is allowed to
        // ask.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("backhome_time", System.currentTimeMillis() - 11000).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Field field = AdManagerHelper.class.getDeclaredField("adsByPlace");
        field.setAccessible(true);
        // adsByPlace is private, so reflection reads the first entry stored for the place.
        AdBean ad = ((HashMap<String, ArrayList<AdBean>>) field.get(AdManagerHelper.getInstance(context))).get(PLACE).get(0);
        // The stored id is unit/home, not the configured unit_home.
        assertEquals("unit/home", ad.placementId);
        // By the time the looper is idle, the load has already ended in fail.
        assertEquals("fail", ad.status);

        ViewGroup content = main.findViewById(android.R.id.content);
        // Child count before returning home, to show later that no ad view was added.
        int views = content.getChildCount();
        main.findViewById(R.id.tv_local_open_camera).performClick();
        // Coming back from the camera screen with RESULT_CANCELED is the return home that triggers
        // the check.
        shadowOf(main).receiveResult(started(main, CameraPreviewActivity.class), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        long asked = askedAt();
        // The stamp was renewed within the last ten seconds, so an ask did happen.
        assertTrue(System.currentTimeMillis() - asked < 10000);
        // Asked but unfilled: nothing to show, so no screen starts and the home screen keeps its
        // views.
        assertFalse(AdManagerHelper.getInstance(context).hasAd(PLACE));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertEquals(views, content.getChildCount());

        // back again within ten seconds (past the home screen's one-second tap guard): no new ask
        Thread.sleep(1100);
        main.findViewById(R.id.tv_local_open_camera).performClick();
        shadowOf(main).receiveResult(started(main, CameraPreviewActivity.class), Activity.RESULT_CANCELED, null);
        // Inside ten seconds of the last ask, the stamp is left unchanged, meaning no new ask.
        assertEquals(asked, askedAt());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void facebookInterstitialAndBannerAreAskedForAtStartAndEachFailsWithoutFill() throws Exception {
        // Two Facebook entries for one place, interstitial then banner; the list keeps that order,
        // which the index checks below rely on.
        context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE).edit().putString("ad_mix",
                "{\"ad_cache_f\":1,\"ads\":[{\"ad_place\":\"" + PLACE + "\",\"ad_source\":\"fb\",\"ad_type\":\"interstitial\",\"ad_pid\":\"fb_home\"},"
                        + "{\"ad_place\":\"" + PLACE + "\",\"ad_source\":\"fb\",\"ad_type\":\"banner\",\"ad_pid\":\"fb_banner\"}]}").apply();
        // Only starting the home screen is needed, since both asks happen at start.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Field field = AdManagerHelper.class.getDeclaredField("adsByPlace");
        field.setAccessible(true);
        ArrayList<AdBean> ads = ((HashMap<String, ArrayList<AdBean>>) field.get(AdManagerHelper.getInstance(context))).get(PLACE);
        assertEquals("fb_home", ads.get(0).placementId);
        assertEquals("fail", ads.get(0).status);
        assertEquals("fb_banner", ads.get(1).placementId);
        assertEquals("the banner's no-fill ends its loading", "fail", ads.get(1).status);
    }
}
