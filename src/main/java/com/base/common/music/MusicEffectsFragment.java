/*
 * Shows fifteen sound-effect categories as a three-column grid, and switches to a list of one
 * category's effects when a tab is tapped. The list comes from a JSON file cached in the app's
 * external files directory. When that file is absent, it is downloaded, written to the cache, and
 * its time is saved in the default shared preferences. Parsing runs on a worker thread, and the
 * result is posted to the UI thread, where it is dropped if the user has since picked another tab.
 * Row events are routed back into a single looping MediaPlayer, or return the chosen effect to the
 * host activity. A list cached for more than three days is deleted in onDestroy, so the next load
 * downloads it again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.base.common.R;
import com.base.common.UI.MarqueeTextView;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.ConfigUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own MediaPlayer error listener and also the item-event listener of the row
 * adapter, so onError, onItemUse and onItemPlay are all callbacks into this one object.
 */
public class MusicEffectsFragment extends Fragment implements MediaPlayer.OnErrorListener, OnlineMusicEffectItemAdapter.OnItemClickEvent {
    private View rootView;
    private RelativeLayout effectListLayout;
    private RecyclerView tabRecyclerView;
    private RecyclerView effectRecyclerView;
    private TextView noAudioTips;
    private OnlineMusicEffectItemAdapter itemAdapter;
    /**
     * This same list instance is handed to itemAdapter and is refilled in place with clear and
     * addAll, so the adapter and the fragment always index identical rows; it is only changed on
     * the UI thread.
     */
    private ArrayList<Audios> audioList = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    /**
     * The path last passed to setDataSource; the error paths delete the file at this path.
     */
    private String currentAudioPath;
    private String musicJsonPath;
    /**
     * The tab most recently asked for; a background load finishing for any other group discards
     * its result.
     */
    private String currentGroup;
    /**
     * onDestroy reads the same key as a literal string, so the two must stay identical.
     */
    public final String cacheTimeKey="load_online_music_effects_time";

    /**
     * Parallel to tabNames: index i of both arrays describes the same tab, and getItemCount uses
     * this array's length, so both must hold the same number of entries (fifteen).
     */
    private int tabIconIds[] = new int[]{
            R.drawable.ic_airplane,
            R.drawable.ic_animals,
            R.drawable.ic_applause,
            R.drawable.ic_bells,
            R.drawable.ic_children,
            R.drawable.ic_drink,
            R.drawable.ic_footsteps,
            R.drawable.ic_game,
            R.drawable.ic_heartbeat,
            R.drawable.ic_instruments,
            R.drawable.ic_laugher,
            R.drawable.ic_nature,
            R.drawable.ic_popular,
            R.drawable.ic_transition,
            R.drawable.ic_weapons
    };

    /**
     * Each name is both the key looked up in the cached JSON object and, with its first letter
     * capitalised, the tab label.
     */
    private String tabNames[] = new String[]{
            "airplane",
            "animals",
            "applause",
            "bells",
            "children",
            "drink",
            "footsteps",
            "game",
            "heartbeat",
            "instruments",
            "laughter",
            "nature",
            "popular",
            "transition",
            "weapons"
    };
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view, which is stored so
        // onActivityCreated can look up its children.
        rootView=inflater.inflate(R.layout.fragment_music_effects,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Whether this file exists decides between reading the cache and downloading the list.
        musicJsonPath=getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "music_effect.json";
        mediaPlayer =new MediaPlayer();
        effectListLayout =(RelativeLayout)rootView.findViewById(R.id.effect_list_layout);
        tabRecyclerView =(RecyclerView)rootView.findViewById(R.id.effect_tab);
        effectRecyclerView=(RecyclerView)rootView.findViewById(R.id.effect_list);
        tabRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        tabRecyclerView.setAdapter(new EffectTabAdapter());
        noAudioTips=(TextView)rootView.findViewById(R.id.noaudio_tips);
        // The adapter receives audioList itself, not a copy, which is why later loads refill it in
        // place.
        itemAdapter =new OnlineMusicEffectItemAdapter(audioList,getActivity().getApplicationContext());
        itemAdapter.setOnItemClickListener(this);
        effectRecyclerView.setAdapter(itemAdapter);
        effectRecyclerView.setLayoutManager(new MusicLinearLayoutManager(getActivity()));
        //当前音频播放完毕时自动重播
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    // Rewinding to zero before starting again makes each effect loop. Errors are
                    // swallowed, for example when the player is no longer in a playable state.
                    mp.seekTo(0);
                    mp.start();
                }catch (Exception e){}
            }
        });
    }

    // 优先读取本地缓存的音效列表，没有缓存时从网络下载
    private void loadEffects(String group){
        try {
            // Recording the group before the worker starts is what lets the UI-thread check drop a
            // late result from a previous tab.
            currentGroup = group;
            // Emptying the list at once keeps the previous tab's rows from showing while the new
            // group loads.
            audioList.clear();
            itemAdapter.notifyDataSetChanged();
            // This visibility is only a first guess based on whether a cache exists; the posted
            // result sets the final state.
            if(FileUtils.isFileExists(musicJsonPath)){
                effectRecyclerView.setVisibility(View.VISIBLE);
                noAudioTips.setVisibility(View.GONE);
            }else {
                effectRecyclerView.setVisibility(View.GONE);
                noAudioTips.setVisibility(View.VISIBLE);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(FileUtils.isFileExists(musicJsonPath)){
                        String json = FileIOUtils.readFile2String(musicJsonPath);
                        if (json != null) {
                            try {
                                // A missing group key throws JSONException, which is caught
                                // silently, leaving the list empty with whatever visibility was
                                // already set.
                                JSONArray musicArr = new JSONObject(json).getJSONArray(group);
                                final ArrayList<Audios> loaded = new ArrayList<>();
                                for (int i = 0; i < musicArr.length(); i++) {
                                    JSONObject musicObj = musicArr.getJSONObject(i);
                                    String musicName = musicObj.getString("name");
                                    // Durations are stored as strings in the JSON and parsed to a
                                    // long here.
                                    long musicDuration = Long.valueOf(musicObj.getString("duration"));
                                    String musicSize = musicObj.getString("size");
                                    // The effect name is passed as both of the first two
                                    // arguments; rows later resolve getData() as a file name
                                    // inside the music folder, and getTitle() is returned as the
                                    // label.
                                    loaded.add(new Audios(musicName, musicName, musicSize, null, musicDuration));
                                }
                                try {
                                    // Adapter and view changes must run on the main thread. The
                                    // catch covers getActivity() returning null once the fragment
                                    // has been detached.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // For example, the user opens "bells", goes back and
                                            // opens "game" before parsing ends; currentGroup is
                                            // then "game", so the bells rows are thrown away.
                                            if (!group.equals(currentGroup)) {
                                                return;
                                            }
                                            audioList.clear();
                                            audioList.addAll(loaded);
                                            itemAdapter.setEffectGroup(group);
                                            itemAdapter.setAudios(audioList);
                                            // An empty array for the group shows the no-audio tips
                                            // instead of the list.
                                            if(audioList.size()<=0){
                                                effectRecyclerView.setVisibility(View.GONE);
                                                noAudioTips.setVisibility(View.VISIBLE);
                                            }else {
                                                effectRecyclerView.setVisibility(View.VISIBLE);
                                                noAudioTips.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }catch (Exception e){}
                            }catch (JSONException e){}
                        }
                    }else {

                        // The network is only tried when no cached list exists; without a
                        // connection the user just sees a toast, and the list stays empty.
                        if(ConfigUtils.isNetworkAvailable(getActivity())) {
                            OkGo.<String>get("http://203.0.113.10/video_editor/music/effects/vidoe_music_effect_cfg.txt").execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response){
                                    String json = response.body().toString();
                                    if (json != null) {
                                        try {
                                            // The whole response, holding every group, is cached
                                            // before parsing, so one download serves all tabs. The
                                            // stored time starts the three-day expiry checked in
                                            // onDestroy.
                                            FileIOUtils.writeFileFromString(musicJsonPath, json);
                                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong(cacheTimeKey,System.currentTimeMillis()).apply();
                                            JSONArray musicArr = new JSONObject(json).getJSONArray(group);
                                            final ArrayList<Audios> loaded = new ArrayList<>();
                                            for (int i = 0; i < musicArr.length(); i++) {
                                                JSONObject musicObj = musicArr.getJSONObject(i);
                                                String musicName = musicObj.getString("name");
                                                long musicDuration = Long.valueOf(musicObj.getString("duration"));
                                                String musicSize = musicObj.getString("size");
                                                loaded.add(new Audios(musicName, musicName, musicSize, null, musicDuration));
                                            }
                                            try {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!group.equals(currentGroup)) {
                                                            return;
                                                        }
                                                        audioList.clear();
                                                        audioList.addAll(loaded);
                                                        itemAdapter.setEffectGroup(group);
                                                        itemAdapter.setAudios(audioList);
                                                        if(audioList.size()<=0){
                                                            effectRecyclerView.setVisibility(View.GONE);
                                                            noAudioTips.setVisibility(View.VISIBLE);
                                                        }else {
                                                            effectRecyclerView.setVisibility(View.VISIBLE);
                                                            noAudioTips.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }catch (Exception e){}
                                        }catch (JSONException e){}
                                    }
                                }
                            });
                        }else {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastCompat.makeText(getActivity(),"No network",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }).start();

        }catch (Exception e){}

    }

    /**
     * The result Intent carries "audio_data_list" holding two strings, the resolved file path
     * followed by the title. A name that resolves outside the music folder returns without
     * finishing the activity.
     */
    @Override
    public void onItemUse(int position) {
        ArrayList<String> audio_list=new ArrayList<>();
        ArrayList<Integer> intList = new ArrayList<>();
        Intent intent = new Intent();
        String audioPath = resolveAudioPath(audioList.get(position).getData());
        if (audioPath == null) {
            return;
        }
        audio_list.add(audioPath);
        audio_list.add(audioList.get(position).getTitle());
        intList.add((int)audioList.get(position).getDuration());
        intent.putStringArrayListExtra("audio_data_list",audio_list);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onItemPlay(int pos, int lastPos) {
        try {
            if (pos != lastPos) {
                mediaPlayer.stop();
                // A player that has already been used must be reset before setDataSource accepts a
                // new source.
                mediaPlayer.reset();
                currentAudioPath = resolveAudioPath(audioList.get(pos).getData());
                if (currentAudioPath == null) {
                    throw new IOException("Invalid audio name");
                }
                mediaPlayer.setDataSource(currentAudioPath);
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

            // Only the tapped row's flag flips; every other row is cleared, so at most one row
            // shows the pause icon.
            for (int i=0;i<audioList.size();i++) {
                if (pos == i) {
                    if (!audioList.get(i).isPlaying()) {
                        audioList.get(i).setPlaying(true);
                    } else {
                        audioList.get(i).setPlaying(false);
                    }

                } else {
                    audioList.get(i).setPlaying(false);
                }
            }
        }catch (Exception e){
            //清理缓存的音频文件
            FileUtils.delete(currentAudioPath);
            // Any failure, including a name rejected by resolveAudioPath or a failed prepare,
            // stops playback, clears the row selection and cancels every request in the shared
            // OkGo client.
            stopPlayback();
            OkGo.getInstance().cancelAll();
        }
        // The rows are redrawn after both the success and the failure paths, so the play/pause
        // icons match the flags.
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null for a null name, or for one whose canonical form escapes the music folder. For
     * example, "../music_effect.json" canonicalises to the files directory itself, which fails the
     * prefix check. A name that passes is returned as a plain, non-canonical path.
     */
    private String resolveAudioPath(String name) {
        if (name == null) {
            return null;
        }
        try {
            File dir = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "music");
            // The trailing separator stops a sibling such as "music2/x" from matching the prefix
            // of "music".
            String base = dir.getCanonicalPath() + File.separator;
            if (!new File(dir, name).getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "music" + File.separator + name;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //清理缓存的音频文件
        FileUtils.delete(currentAudioPath);
        stopPlayback();
        OkGo.getInstance().cancelAll();
        return true;
    }

    @Override
    public void onPause() {
        // Leaving the screen stops sound and cancels pending downloads, including a list download,
        // whose result is then never cached.
        super.onPause();
        stopPlayback();
        OkGo.getInstance().cancelAll();
    }

    /**
     * Only a player that is currently playing is stopped; a paused one is left as it is. Every row
     * flag is cleared, and the adapter is told to reset its selection, so the icons show nothing
     * playing.
     */
    public void stopPlayback(){
        try {
            if (mediaPlayer != null&&mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (audioList.size() > 0) {
                for (int i = 0; i < audioList.size(); i++) {
                    audioList.get(i).setPlaying(false);
                }
            }
            if(itemAdapter!=null) {
                itemAdapter.resetSelection();
            }
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            // The player is released here, so nothing may use mediaPlayer after onDestroy.
            mediaPlayer.release();
        }
        if (itemAdapter!=null) {
            itemAdapter.shutdownExecutor();
        }

        // 判断缓存的url是否过期，时间大于3天则删除缓存，重新加载网络数据
        if((System.currentTimeMillis()- PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("load_online_music_effects_time",0)) > 259200L * 1000L){
            // 清理音效列表缓存
            FileUtils.delete(musicJsonPath);
        }
    }

    /**
     * True only while the effect list, not the tab grid, is showing. Any exception counts as not
     * visible.
     */
    public boolean isEffectListVisible(){
        try {
            return effectListLayout!=null&&(effectListLayout.getVisibility()== View.VISIBLE);
        }catch (Exception e){

        }
        return false;
    }

    /**
     * Reverses the switch made by a tab click; playback is not stopped here.
     */
    public void showEffectTabs(){
        effectListLayout.setVisibility(View.GONE);
        tabRecyclerView.setVisibility(View.VISIBLE);
    }

    private class EffectTabHolder extends RecyclerView.ViewHolder {
        public LinearLayout layoutItem;
        public ImageView iconView;
        public MarqueeTextView textView;
        public EffectTabHolder(View view) {
            super(view);
            layoutItem=(LinearLayout) view.findViewById(R.id.tab_item);
            iconView=(ImageView) view.findViewById(R.id.tab_icon);
            textView=(MarqueeTextView) view.findViewById(R.id.tab_text);
        }
    }

    /**
     * The raw Adapter type means onBindViewHolder has to cast the holder back to EffectTabHolder.
     */
    private class EffectTabAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(getActivity()).inflate(R.layout.music_effect_tab_item,parent,false);
            return new EffectTabHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            EffectTabHolder currentHolder=(EffectTabHolder) holder;
            currentHolder.iconView.setImageResource(tabIconIds[position]);
            // For example, "airplane" is shown as "Airplane".
            currentHolder.textView.setText(StringUtils.upperFirstLetter(tabNames[position]));
            currentHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabRecyclerView.setVisibility(View.GONE);
                    effectListLayout.setVisibility(View.VISIBLE);
                    // position is captured when the row is bound; the tab arrays never change, so
                    // it stays valid.
                    loadEffects(tabNames[position]);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tabIconIds.length;
        }
    }
}
