/*
 * Persists an audio playlist and the current track index in a private SharedPreferences file,
 * storing the list as a Gson JSON string. Each method reopens the preferences through the stored
 * context and writes with apply, so a later read sees the change at once while the disk write
 * happens in the background.
 */
package com.hw.photomovie.audioplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StorageUtil {

    private final String storageKey = " com.example.audioplayer.STORAGE";
    private SharedPreferences preferences;
    private Context context;


    public StorageUtil(Context context) {
        this.context = context;
    }


    //保存音频列表
    public void storeAudio(ArrayList<Audio> arrayList) {
        preferences = context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("audioArrayList", new Gson().toJson(arrayList));
        editor.apply();
    }

    //获取音频列表
    public ArrayList<Audio> getAudioList() {
        preferences = context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // With nothing stored the JSON is null and Gson returns null, not an empty list.
        String json = preferences.getString("audioArrayList", null);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Audio
        // objects rather than maps.
        Type type = new TypeToken<ArrayList<Audio>>() {
        }.getType();
        return gson.fromJson(json, type);
    }


    //保存当前的音频的索引
    public void saveAudioIndex(int index) {
        preferences = context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("audioIndex", index);
        editor.apply();
    }

    //获取当前的音频列表的索引
    public int getAudioIndex() {
        preferences = context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
        // A result of -1 means no index was saved.
        return preferences.getInt("audioIndex", -1);
    }

    //清空保存的数据
    public void clearStorage() {
        preferences = context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }
}
