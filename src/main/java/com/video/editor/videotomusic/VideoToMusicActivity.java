/*
 * Supplies only the detail screen to open. The parent handles picking and closing and calls
 * openTool with the picked path, which goes on as the "input_file_path" extra.
 */
package com.video.editor.videotomusic;

import android.content.Intent;

import com.lanbetec.imageselector.SelectOneVideoActivity;

/**
 * Picks one video and opens it in VideoToMusicDetailActivity; closes either way.
 */
public class VideoToMusicActivity extends SelectOneVideoActivity {
    @Override
    protected void openTool(String path) {
        startActivity(new Intent(this, VideoToMusicDetailActivity.class).putExtra("input_file_path", path));
    }
}
