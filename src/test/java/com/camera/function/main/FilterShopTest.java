/*
 * Opens the filter shop against a local ContentServer and checks listing, downloading and applying
 * a filter group, plus the refusal to download when storage is short. Before each test a connected
 * Wi-Fi network is set on the shadow ConnectivityManager. After each test the server is stopped
 * and its setting cleared. Pages are found inside the ViewPager by adapter class, and idle() lets
 * background work post back by sleeping and draining the main looper. Each test sets disk space
 * through ShadowStatFs on the data directory before it builds the activity.
 */
package com.camera.function.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.camera.function.main.FilterShop.FilterEffectShopActivity;
import com.camera.function.main.FilterShop.adapter.FilterShopAdapter;
import com.video.editor.cool.R;

import example.content.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Collections;


@RunWith(RobolectricTestRunner.class)
public class FilterShopTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void wifi() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty(ContentServer.SETTING);
    }

    /**
     * Returns the ViewPager child whose adapter is an instance of the given class. Every child is
     * cast to RecyclerView, and a missing page fails the test with an AssertionError.
     */
    private static RecyclerView page(Activity shop, Class<?> adapter) {
        ViewPager pager = shop.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            if (adapter.isInstance(list.getAdapter())) return list;
        }
        throw new AssertionError("no page for " + adapter);
    }

    /**
     * Ten rounds of a 50 ms sleep plus a main-looper drain give about half a second of real time
     * for background work to post back.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void shopOpensWithItsGroupsDownloadsOneAndAppliesIt() throws Exception {
        // registerStats takes the block count, free blocks and available blocks. 100000 of each
        // leaves room for the group download.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        server = ContentServer.start();
        FilterEffectShopActivity shop = Robolectric.buildActivity(FilterEffectShopActivity.class).setup().get();
        ViewGroup tabs = shop.findViewById(R.id.tabs);
        assertEquals("Filters", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Stickers", ((TextView) tabs.getChildAt(1)).getText().toString());
        idle();
        RecyclerView filters = page(shop, FilterShopAdapter.class);
        // The server lists three filter groups. The first row shows its name and size, and its
        // apply button stays hidden until the group is downloaded.
        assertEquals(3, filters.getAdapter().getItemCount());
        View film = filters.getChildAt(0);
        assertEquals("Film · 0.1M", ((TextView) film.findViewById(R.id.text_name)).getText().toString());
        assertEquals(View.GONE, film.findViewById(R.id.apply).getVisibility());

        film.findViewById(R.id.free).performClick();
        // Waits up to 100 idle() rounds (about 50 s) for the "film" preference to reach 1, which
        // the test treats as the download being done.
        for (int i = 0; i < 100 && PreferenceManager.getDefaultSharedPreferences(context).getInt("film", 0) != 1; i++) idle();
        assertEquals(Collections.singletonList("GET /filter_shop/film.zip"), server.requests);
        // The zip is expected unpacked under filesDir/FilterShop/film, so that folder must list at
        // least one entry.
        assertTrue(new File(shop.getFilesDir(), "FilterShop/film").list().length > 0);
        idle();
        // The row view is read again after the download so the check sees its current state.
        film = filters.getChildAt(0);
        assertEquals(View.VISIBLE, film.findViewById(R.id.apply).getVisibility());

        film.findViewById(R.id.apply).performClick();
        // Apply ends the shop with result code 1 and the group's name under apply_filter.
        assertEquals(1, shadowOf(shop).getResultCode());
        assertEquals("Film", shadowOf(shop).getResultIntent().getStringExtra("apply_filter"));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void noDownloadStartsWithoutStorageForTheGroup() throws Exception {
        // Only 100 blocks in total with 10 available, so clicking the second filter group's free
        // button must send no request and the shop stays open.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        server = ContentServer.start();
        FilterEffectShopActivity shop = Robolectric.buildActivity(FilterEffectShopActivity.class).setup().get();
        idle();
        RecyclerView stickers = page(shop, com.camera.function.main.FilterShop.adapter.FilterShopStickerAdapter.class);
        // The sticker page lists six items from the same server.
        assertEquals(6, stickers.getAdapter().getItemCount());
        page(shop, FilterShopAdapter.class).getChildAt(1).findViewById(R.id.free).performClick();
        idle();
        assertTrue(server.requests.isEmpty());
        assertFalse(shop.isFinishing());
    }
}
