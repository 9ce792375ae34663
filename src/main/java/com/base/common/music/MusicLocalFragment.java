/*
 * Lists music tracks from the device's MediaStore audio table, lets the user preview one, and
 * hands a chosen track back to the host activity as its result. Rows are filtered by the is_music
 * column, a duration over 100 ms and one of five file extensions, then collected into the audios
 * list that the adapter displays and whose playing flags mark the active row. Preview uses a
 * single MediaPlayer that is created in onActivityCreated and released in onDestroy, and onPause
 * and the error listener stop it. The list is rebuilt when a "reload_local_music" local broadcast
 * arrives, or on resume when the "need_to_reload_music" preference is true.
 */
package com.base.common.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.R;
import com.base.common.utils.SaveBitmapUtils;

import java.util.ArrayList;

/**
 * Registers itself as the adapter's click callback, so row taps arrive in onItemClick and
 * play-button taps arrive in onPlayToggle.
 */
public class MusicLocalFragment extends Fragment implements MediaPlayer.OnErrorListener,
        MusicItemAdapter.OnItemClickEvent {

    private View rootView;
    private MediaPlayer mediaPlayer;
    private RecyclerView recyclerView;
    /**
     * This one list instance is shared with the adapter. The loaders clear and refill it in place
     * instead of replacing it, so the adapter keeps pointing at the current data.
     */
    private ArrayList<Audios> audios = new ArrayList<>();
    private MusicItemAdapter adapter;
    private TextView noAudioTips;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered here and unregistered in onDestroy, so reload broadcasts are
        // handled for the whole life of the fragment.
        IntentFilter reloadReceiverFilter = new IntentFilter();
        reloadReceiverFilter.addAction("reload_local_music");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reloadReceiver, reloadReceiverFilter);

        // This runs before onCreateView, so recyclerView, noAudioTips and adapter are still null.
        // The list itself is filled first, and onActivityCreated then builds the adapter on it and
        // sets the visibility from its size.
        loadLocalAudios();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music_locals, container, false);
        return rootView;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The player must exist before any onPlayToggle call. It lives until onDestroy releases
        // it.
        mediaPlayer = new MediaPlayer();
        noAudioTips = rootView.findViewById(R.id.noaudio_tips);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        adapter = new MusicItemAdapter(audios, getActivity());
        adapter.setOnItemClickEvent(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new MusicLinearLayoutManager(getActivity()));
        // Shows the empty-state text instead of the list when the load in onCreate found no
        // qualifying tracks.
        if (audios.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            noAudioTips.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noAudioTips.setVisibility(View.GONE);
        }

        // Loops the preview: on completion the player seeks to the start and plays again, until it
        // is paused, stopped or switched to another track. Exceptions here are ignored.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Returns the tapped track as a two-string list under "audio_data_list": the file path at
     * index 0 and the title at index 1. It sets RESULT_OK and then closes the host activity.
     */
    @Override
    public void onItemClick(int position) {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Integer> durations = new ArrayList<>();
        Intent intent = new Intent();
        paths.add(audios.get(position).getData());
        paths.add(audios.get(position).getTitle());
        durations.add((int) audios.get(position).getDuration());

        intent.putStringArrayListExtra("audio_data_list", paths);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * A tap on a different row stops and resets the player, loads the new source and starts it
     * synchronously. A tap on the same row toggles between pause and start. The playing flags are
     * then updated: with row 1 playing and row 2 tapped, the flags become false, false, true, and
     * tapping row 2 again pauses it and flips its flag to false. Any exception stops playback, and
     * the adapter is refreshed either way.
     */
    @Override
    public void onPlayToggle(int currentPosition, int lastPosition, ImageView playPauseBtn) {
        try {
            if (currentPosition != lastPosition) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                // On API 29 (Q) and later, the player is given a content Uri that SaveBitmapUtils
                // derives from the file path. Older releases use the raw path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mediaPlayer.setDataSource(getActivity(),
                            SaveBitmapUtils.getAudioContentUri(getActivity(), audios.get(currentPosition).getData()));
                } else {
                    mediaPlayer.setDataSource(audios.get(currentPosition).getData());
                }
                // The listener is set again after each reset, before prepare, so prepare and
                // playback errors reach onError.
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }

            for (int i = 0; i < audios.size(); i++) {
                if (currentPosition == i) {
                    if (!audios.get(i).isPlaying()) {
                        audios.get(i).setPlaying(true);
                    } else {
                        audios.get(i).setPlaying(false);
                    }
                } else {
                    audios.get(i).setPlaying(false);
                }
            }
        } catch (Exception e) {
            stopPlayback();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        stopPlayback();
        return true;
    }

    /**
     * 加载手机所有歌曲
     */
    private void loadLocalAudios() {
        try {
            audios.clear();
            ContentResolver mContentResolver = getActivity().getApplicationContext()
                    .getContentResolver();
            // Selects only rows whose is_music column is non-zero, newest first by date_added.
            Cursor cursor = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, null,
                    "is_music" + "!= 0", null, "date_added DESC");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                    String albums = cursor.getString(cursor.getColumnIndex(Media.ALBUM));
                    String artists = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
                    long duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));

                    // The extension is the text after the last dot, so "/storage/a.b/song.MP3"
                    // gives "MP3", which matches ignoring case. A path with no dot yields the
                    // whole path, which matches none of the five extensions. Durations are in
                    // milliseconds.
                    String extension = data.substring(data.lastIndexOf(".")
                            + 1, data.length());
                    if (duration > 100 && (extension.equalsIgnoreCase("mp3")
                            || extension.equalsIgnoreCase("ogg")
                            || extension.equalsIgnoreCase("wav")
                            || extension.equalsIgnoreCase("m4a")
                            || extension.equalsIgnoreCase("flac"))) {
                        audios.add(new Audios(data, title, albums, artists, duration));
                    }
                }
                // The adapter is updated only when the cursor had rows. With no rows the list
                // stays cleared and only the visibility below changes.
                adapter.setAudios(audios);
            }
            if (cursor != null) {
                cursor.close();
            }

            // Visibility follows the filtered count, not the cursor count, so rows that were all
            // filtered out still show the empty-state text.
            if (audios.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
                noAudioTips.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noAudioTips.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs the same query and filter as loadLocalAudios, but only when the preference flag is
     * true. It also scrolls the list back to the top. Any exception is swallowed and leaves the
     * flag set, so the next resume tries again.
     */
    private void reloadIfNeeded() {
        try {
            boolean needToReload = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("need_to_reload_music", false);
            if (needToReload) {
                audios.clear();
                ContentResolver mContentResolver = getActivity().getApplicationContext()
                        .getContentResolver();
                Cursor cursor = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, null,
                        "is_music" + "!= 0", null, "date_added DESC");

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String data = cursor.getString(cursor.getColumnIndex(Media.DATA));
                        String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                        String albums = cursor.getString(cursor.getColumnIndex(Media.ALBUM));
                        String artists = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
                        long duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));

                        String extension = data.substring(data.lastIndexOf(".")
                                + 1, data.length());
                        if (duration > 100 && (extension.equalsIgnoreCase("mp3")
                                || extension.equalsIgnoreCase("ogg")
                                || extension.equalsIgnoreCase("wav")
                                || extension.equalsIgnoreCase("m4a")
                                || extension.equalsIgnoreCase("flac"))) {
                            audios.add(new Audios(data, title, albums, artists, duration));
                        }
                    }
                    adapter.setAudios(audios);
                }

                if (cursor != null) {
                    cursor.close();
                }

                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }

                if (audios.size() <= 0) {
                    recyclerView.setVisibility(View.GONE);
                    noAudioTips.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noAudioTips.setVisibility(View.GONE);
                }

                // The flag is reset only after a completed reload, so later resumes skip the query
                // until it is set true again.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().
                        putBoolean("need_to_reload_music", false).apply();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview whenever the fragment leaves the foreground.
        stopPlayback();
    }

    /**
     * Stops the player only if it is currently playing, clears every playing flag and resets the
     * adapter's selection. The null checks let this run before onActivityCreated has created the
     * player or the adapter.
     */
    public void stopPlayback() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            if (audios.size() > 0) {
                for (int i = 0; i < audios.size(); i++) {
                    audios.get(i).setPlaying(false);
                }
            }

            if (adapter != null) {
                adapter.resetSelection();
            }
        } catch (Exception e) {
        }
    }

    public void onResume() {
        super.onResume();
        // Each resume checks the reload flag; the list is rebuilt only when that flag is set.
        reloadIfNeeded();
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the player, and removes the receiver registered in onCreate.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if (reloadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reloadReceiver);
        }
    }

    /**
     * Ignores null intents and any other action. For the reload action, playback is stopped before
     * the list is rebuilt, so no row keeps a stale playing flag.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action != null && action.equals("reload_local_music")) {
                stopPlayback();
                loadLocalAudios();
            }
        }
    };
}
