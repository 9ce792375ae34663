/*
 * Shows a catalogue of songs read from a JSON list, previews a song from the app's external
 * "music" folder, and returns the chosen song's file path to the host activity. The list is read
 * from a cached "music_song.json" file on a background thread. If that file is absent and the
 * network is available, OkGo downloads the list, and once it parses the raw text is cached and the
 * download time is stored under loadTimeKey. Preview uses one MediaPlayer, and any failure deletes
 * the current file, stops playback and cancels all OkGo requests. onDestroy deletes the cache once
 * it is older than 72 hours, so the next load downloads it again.
 */
package com.base.common.music;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.R;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.ConfigUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicSongsFragment extends Fragment implements MediaPlayer.OnErrorListener,
        OnlineMusicItemAdapter.OnItemClickEvent {

    private View rootView;
    private MediaPlayer mediaPlayer;
    private RecyclerView recyclerView;
    /**
     * The list shared with the adapter. The cache path builds a separate list off the UI thread
     * and swaps its contents in on the UI thread, while the download path appends to this list
     * directly in onSuccess.
     */
    private ArrayList<Audios> audios = new ArrayList<>();
    private OnlineMusicItemAdapter adapter;
    private TextView noAudioTips;
    /**
     * Path of the track being previewed. Both error paths pass it to FileUtils.delete, so it is set
     * before prepare() can fail.
     */
    private String currentFilePath;
    /**
     * Preference key holding the System.currentTimeMillis value of the last successful download
     * and cache write.
     */
    public final String loadTimeKey = "load_online_music_songs_time";
    /**
     * Path of the cached JSON list, set in onActivityCreated. That runs before onResume, which is
     * the first caller of loadOnlineSongs.
     */
    private String songsFilePath;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music_songs, container, false);
        return rootView;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        songsFilePath = getActivity().getExternalFilesDir(null).getAbsolutePath()
                + File.separator + "music_song.json";

        mediaPlayer = new MediaPlayer();
        noAudioTips = rootView.findViewById(R.id.noaudio_tips);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // The adapter is given the application context rather than the activity.
        adapter = new OnlineMusicItemAdapter(audios,
                getActivity().getApplicationContext());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new MusicLinearLayoutManager(getActivity()));
        if (audios.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            noAudioTips.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noAudioTips.setVisibility(View.GONE);
        }

        // Loops the preview: on completion the player seeks to the start and restarts. Exceptions
        // here are ignored.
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

    @Override
    public void onItemUse(int position) {
        String musicPath = getMusicFilePath(audios.get(position).getData());
        if (musicPath == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Integer> durations = new ArrayList<>();
        Intent intent = new Intent();
        paths.add(musicPath);
        paths.add(audios.get(position).getTitle());
        durations.add((int) audios.get(position).getDuration());

        intent.putStringArrayListExtra("audio_data_list", paths);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    @Override
    public void onItemPlay(int currentPosition, int lastPosition) {
        try {
            if (currentPosition != lastPosition) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                currentFilePath = getMusicFilePath(audios.get(currentPosition).getData());
                if (currentFilePath == null) {
                    // A name that resolves outside the music folder is turned into an exception,
                    // so it goes through the same catch block and its cleanup as a failed prepare.
                    throw new IOException("Invalid song name");
                }
                mediaPlayer.setDataSource(currentFilePath);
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
            // Same cleanup as onError: FileUtils.delete on the current path, then stopPlayback, then
            // OkGo.getInstance().cancelAll().
            FileUtils.delete(currentFilePath);
            stopPlayback();
            OkGo.getInstance().cancelAll();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        FileUtils.delete(currentFilePath);
        stopPlayback();
        OkGo.getInstance().cancelAll();
        return true;
    }

    private String getMusicFilePath(String name) {
        // Joins the name onto the music folder, then compares canonical forms. The path is
        // accepted only if its canonical form starts with the canonical folder followed by a
        // separator. Example: "a.mp3" gives ".../music/a.mp3", which is accepted.
        // "../music_song.json" canonicalizes to ".../files/music_song.json", which is outside the
        // folder, so null is returned. The trailing separator also rejects a sibling folder such
        // as "music2". The path returned is the joined one, not the canonical one.
        String baseDir = getActivity().getExternalFilesDir(null).getAbsolutePath()
                + File.separator + "music";
        String path = baseDir + File.separator + name;
        try {
            String basePath = new File(baseDir).getCanonicalPath() + File.separator;
            if (new File(path).getCanonicalPath().startsWith(basePath)) {
                return path;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * 加载在线歌曲列表，本地没有缓存时从网络下载
     */
    private void loadOnlineSongs() {
        try {
            // The list is cleared and the empty state is set on the UI thread before the
            // background thread starts.
            audios.clear();
            // The empty-state view is set up front from FileUtils.isFileExists on the cache path, before any
            // parsing.
            if (FileUtils.isFileExists(songsFilePath)) {
                recyclerView.setVisibility(View.VISIBLE);
                noAudioTips.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noAudioTips.setVisibility(View.VISIBLE);
            }

            // File reading, JSON parsing and the network check run off the UI thread. Only view
            // and adapter updates are posted back to it.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (FileUtils.isFileExists(songsFilePath)) {
                        String result = FileIOUtils.readFile2String(songsFilePath);
                        if (result != null) {
                            try {
                                // Each item must have "name", "duration" (a numeric string parsed
                                // as a long) and "size". The name is used as both path and title,
                                // the size goes in the third slot and the artist is null. A
                                // JSONException on any item drops the whole batch, so nothing is
                                // posted.
                                JSONArray items = new JSONArray(result);
                                final ArrayList<Audios> loaded = new ArrayList<>();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject data = items.getJSONObject(i);
                                    String name = data.getString("name");
                                    long duration = Long.valueOf(data.getString("duration"));
                                    String size = data.getString("size");
                                    loaded.add(new Audios(name, name, size, null, duration));
                                }

                                try {
                                    // Any exception from posting to the UI thread is swallowed,
                                    // for example when getActivity() returns null after the
                                    // fragment is detached.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clearing again on the UI thread makes the swap
                                            // replace whatever the list holds at that moment,
                                            // instead of appending to it.
                                            audios.clear();
                                            audios.addAll(loaded);
                                            adapter.setAudios(audios);
                                            if (audios.size() <= 0) {
                                                recyclerView.setVisibility(View.GONE);
                                                noAudioTips.setVisibility(View.VISIBLE);
                                            } else {
                                                recyclerView.setVisibility(View.VISIBLE);
                                                noAudioTips.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            } catch (JSONException e) {
                            }
                        }
                    } else {
                        // The list is downloaded only when there is no cache file and the network
                        // is available. With no network a toast is shown and the empty state
                        // stays.
                        if (ConfigUtils.isNetworkAvailable(getActivity())) {
                            String url = "http://203.0.113.10/video_editor/music/songs/vidoe_music_song_cfg.txt";
                            OkGo.get(url).execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    String result = response.body().toString();
                                    if (result != null) {
                                        try {
                                            // The raw response is cached and its time recorded
                                            // once it parses, so the expiry check in onDestroy
                                            // counts from this download.
                                            JSONArray items = new JSONArray(result);
                                            for (int i = 0; i < items.length(); i++) {
                                                JSONObject data = items.getJSONObject(i);
                                                String name = data.getString("name");
                                                long duration = Long.valueOf(data.getString("duration"));
                                                String size = data.getString("size");
                                                audios.add(new Audios(name, name, size, null, duration));
                                            }
                                            // The cache and its timestamp are written only after
                                            // every item has parsed. A bad response therefore
                                            // leaves no cache, and the next resume downloads
                                            // again.
                                            FileIOUtils.writeFileFromString(songsFilePath, result);
                                            PreferenceManager.getDefaultSharedPreferences(getActivity())
                                                    .edit()
                                                    .putLong(loadTimeKey, System.currentTimeMillis())
                                                    .apply();

                                            try {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.setAudios(audios);
                                                        if (audios.size() <= 0) {
                                                            recyclerView.setVisibility(View.GONE);
                                                            noAudioTips.setVisibility(View.VISIBLE);
                                                        } else {
                                                            recyclerView.setVisibility(View.VISIBLE);
                                                            noAudioTips.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            });
                        } else {
                            // Toast calls are posted to the UI thread because this branch runs on
                            // the background thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastCompat.makeText(getActivity(), "No network",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview when the fragment leaves the foreground.
        stopPlayback();
        // Also calls OkGo.getInstance().cancelAll(), as the error paths do.
        OkGo.getInstance().cancelAll();
    }

    /**
     * Stops the player only if it is playing, clears every playing flag and resets the adapter's
     * selection. Exceptions are ignored.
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
        // The list is reloaded on every resume. While the cache file exists this only re-reads the
        // file and does not touch the network.
        loadOnlineSongs();
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the player, and shuts down the adapter's executor before the
        // cache-age check.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (adapter != null) {
            adapter.shutdownExecutor();
        }

        // 超过72小时就删除歌曲列表缓存，下次重新下载
        long time = System.currentTimeMillis() - PreferenceManager
                .getDefaultSharedPreferences(getActivity()).getLong(loadTimeKey, 0);
        // 3600 * 72 * 1000 = 259,200,000 ms, which is 72 hours. With no stored time the default of
        // 0 makes the age exceed this, so FileUtils.delete runs on the cache path.
        if (time > 3600 * 72 * 1000L) {
            FileUtils.delete(songsFilePath);
        }
    }
}
