/*
 * Keeps two parallel lists filled from one MediaStore query and shows the names through an
 * ArrayAdapter, while a tap reads the path at the same position. loadSongs runs at start when
 * every permission is already held, after any permission answer, and whenever the local
 * "reload_local_music" broadcast arrives. A local "RECEIVER_FINISH_ACTIVITY" broadcast closes the
 * page instead.
 */
package com.video.editor.musictrimandmerge;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.utils.LongToTimeUtils;
import com.video.editor.cool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the songs on the device (MediaStore audio longer than one second, newest first) and opens
 * the one tapped in MusicTrimAndMergeActivity. It asks for read access to audio and for the
 * microphone, which the trim screen's waveform needs.
 */
public class MusicSelectActivity extends AppCompatActivity {
    /**
     * Index i of paths and of names is the same song, so both lists are only ever cleared and
     * filled together in loadSongs.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Registered for exactly two actions in onCreate, so any action other than the finish one is
     * "reload_local_music".
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("RECEIVER_FINISH_ACTIVITY".equals(intent.getAction())) {
                finish();
            } else {
                loadSongs();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_select);
        ListView list = findViewById(R.id.music_list);
        // The adapter wraps the names list itself, so loadSongs edits it in place and then only
        // has to notify.
        adapter = new ArrayAdapter<>(this, R.layout.item_music_select, R.id.music_name, names);
        list.setAdapter(adapter);
        // The empty view shows while names is empty, for example before any permission answer or
        // when the query fails.
        list.setEmptyView(findViewById(R.id.music_empty));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, MusicTrimAndMergeActivity.class);
            // The path comes from the DATA column at the tapped position, which matches the tapped
            // name.
            intent.putExtra("input_file_path", paths.get(position));
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, 0);
        });
        findViewById(R.id.music_select_back).setOnClickListener(v -> {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        });
        IntentFilter filter = new IntentFilter("RECEIVER_FINISH_ACTIVITY");
        filter.addAction("reload_local_music");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // From SDK 33 audio read access is READ_MEDIA_AUDIO; below it is READ_EXTERNAL_STORAGE.
        String[] permissions = {Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO
                : Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            loadSongs();
        } else {
            // Only the missing permissions are asked for, with request code 1.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads whatever the answer, since the request code and the grant results are not checked;
        // a query that throws leaves the list empty.
        loadSongs();
    }

    private void loadSongs() {
        paths.clear();
        names.clear();
        // Keeps only rows whose DURATION is over 1000 ms, newest DATE_ADDED first; the columns are
        // read by index 0, 1 and 2 in the order of this projection.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.DURATION + ">?", new String[]{"1000"},
                MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
                // Each label is the title, two spaces, then the duration in milliseconds formatted
                // by timeParse.
                names.add(cursor.getString(1) + "  " + LongToTimeUtils.timeParse(cursor.getLong(2)));
            }
        } catch (Exception e) {
        }
        // This still runs after an exception, so the list shows whatever rows were read before it.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate, so broadcasts stop reaching a closed page.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
