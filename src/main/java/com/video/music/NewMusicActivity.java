/*
 * Hosts three song lists in a ViewPager with a row of tab views. Tab clicks set the page, and page
 * changes mark the selected tab. A local broadcast receiver does the MediaStore delete that the
 * local list asks for, then tells the app to reload. Back first lets the effects page step back
 * out of an open effect list, then finishes.
 */
package com.video.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.base.common.music.MusicEffectsFragment;
import com.base.common.music.MusicLocalFragment;
import com.base.common.music.MusicSongsFragment;
import com.video.editor.cool.R;

/**
 * Picks a song for the caller: the device's songs, the online songs and the online sound effects
 * in three tabs. The tab that is picked from sets RESULT_OK with "audio_data_list" (path, title)
 * and finishes.
 */
public class NewMusicActivity extends AppCompatActivity {
    /**
     * Together with the array below, which may later hold a restored instance, it is the fragment
     * back handling works on.
     */
    private final MusicEffectsFragment effectsFragment = new MusicEffectsFragment();
    /**
     * The order is the page order and matches tabIds index for index.
     */
    private final Fragment[] fragments = {new MusicLocalFragment(), new MusicSongsFragment(), effectsFragment};
    private final int[] tabIds = {R.id.music_tab_local, R.id.music_tab_songs, R.id.music_tab_effects};
    private ViewPager pager;

    // On Q and later the local list leaves deleting a song to its host.
    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("music_path");
            // Removes the song's MediaStore row, matched by its file path in the DATA column.
            try {
                getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{path});
            } catch (Exception e) {
                // A failed delete broadcasts nothing, so the lists keep the song.
                return;
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("reload_local_music"));
            Intent deleted = new Intent("update_edit_audio_manager_state");
            deleted.putExtra("delete_music_path", path);
            LocalBroadcastManager.getInstance(context).sendBroadcast(deleted);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_music);
        pager = findViewById(R.id.music_pager);
        // Only the page on screen is resumed. The others stay started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After recreation, the FragmentManager hands back restored fragments, not the
                // ones built in the field. Storing them keeps the array, and onKeyDown's cast on
                // index 2, pointing at the live pages.
                fragments[position] = (Fragment) super.instantiateItem(container, position);
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // Covers swipes as well as tab clicks, since setCurrentItem also fires onPageSelected.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < tabIds.length; i++) {
            final int position = i;
            findViewById(tabIds[i]).setOnClickListener(v -> pager.setCurrentItem(position));
        }
        // The first page gets no onPageSelected, so its tab is marked here.
        selectTab(0);
        // A null event is fine here, because the BACK branch never reads it.
        findViewById(R.id.back_up).setOnClickListener(v -> onKeyDown(KeyEvent.KEYCODE_BACK, null));
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter("action_delete_music_by_q"));
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabIds.length; i++) {
            findViewById(tabIds[i]).setSelected(i == position);
        }
    }

    // Back first closes an open effect list, back to the effect groups.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Index 2 is the effects page.
            if (pager.getCurrentItem() == 2 && ((MusicEffectsFragment) fragments[2]).isEffectListVisible()) {
                ((MusicEffectsFragment) fragments[2]).showEffectTabs();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the receiver would outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
    }
}
