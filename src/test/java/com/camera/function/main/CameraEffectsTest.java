/*
 * Robolectric tests of two camera-side adapters. They bind view holders by hand and click them:
 * the downloaded-effect list, and the sticker tab list with its fallback between two URL lists.
 */
package com.camera.function.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.camera.function.main.flyu.hardcode.DemoConstants;
import com.camera.function.main.flyu.hardcode.HardCodeData;
import com.camera.function.main.shader.DownloadEffectAdapter;
import com.camera.function.main.ui.StickerTabAdapter;
import com.camera.function.main.util.NetWorkUtils;
import com.video.editor.cool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraEffectsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The holder is created with a throwaway parent and view type 0, and it is never attached to a
     * RecyclerView.
     */
    private RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void downloadedEffectsReportTheirFolderButNotTheDeleteTile() {
        DownloadEffectAdapter adapter = new DownloadEffectAdapter(activity, new ArrayList<>(Arrays.asList("delete", "null", "50109_12")));
        HardCodeData.EffectOnLineItem[] chosen = new HardCodeData.EffectOnLineItem[1];
        adapter.setOnEffectChangeListener(item -> chosen[0] = item);
        bind(adapter, 0).itemView.findViewById(R.id.effect_root).performClick();
        // The first item, "delete", is the delete tile and reports no effect.
        assertNull(chosen[0]);
        bind(adapter, 2).itemView.findViewById(R.id.effect_root).performClick();
        // A downloaded item reports its folder under the online effect directory and becomes the
        // selected position.
        assertEquals(DemoConstants.getOnlineEffectDir() + File.separator + "50109_12", chosen[0].resPath);
        assertEquals(2, adapter.selectedPosition);
    }

    @Test
    public void stickerTabUsesItsUnpackedFolderElseTriesTheOtherServerAfterAFailedDownload() throws Exception {
        // The flag is static, so it is reset to keep earlier runs from deciding the result.
        NetWorkUtils.serverSwitched = false;
        StickerTabAdapter tabs = new StickerTabAdapter(activity);
        File emojis = new File(DemoConstants.getStickerDir(), "emojis");
        // An existing unpacked folder makes tab 8 open locally with no download.
        assertTrue(emojis.mkdirs());
        String[] opened = new String[1];
        tabs.setOnItemClickListener((v, position, path) -> opened[0] = path);
        bind(tabs, 8).itemView.performClick();
        assertEquals(emojis.getAbsolutePath(), opened[0]);
        assertEquals(8, tabs.selectedTab);

        assertTrue(emojis.delete());
        // The US URL list is current before any failure.
        assertSame(tabs.usUrls, tabs.currentUrls);
        bind(tabs, 8).itemView.performClick();
        // The address stays encrypted (no decoder), so the request fails before any connection.
        for (int i = 0; i < 20 && !NetWorkUtils.serverSwitched; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(NetWorkUtils.serverSwitched);
        assertSame(tabs.cnUrls, tabs.currentUrls);
        // A failed download stores no preference under the tab's name.
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("emojis", null));

        // failing there too, it goes back to the first server
        NetWorkUtils.serverSwitched = false;
        bind(tabs, 8).itemView.performClick();
        for (int i = 0; i < 20 && !NetWorkUtils.serverSwitched; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the second failure, the current list is the US one again.
        assertSame(tabs.usUrls, tabs.currentUrls);
    }
}
