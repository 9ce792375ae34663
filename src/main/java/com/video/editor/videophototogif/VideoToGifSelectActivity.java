/*
 * Supplies only the target screen. The parent handles picking and closing and calls openTool with
 * the chosen path, which travels as the "input_file_path" extra.
 */
package com.video.editor.videophototogif;

import android.content.Intent;

import com.lanbetec.imageselector.SelectOneVideoActivity;

/**
 * Picks one video and opens it in VideoToGifActivity; closes either way.
 */
public class VideoToGifSelectActivity extends SelectOneVideoActivity {
    @Override
    protected void openTool(String path) {
        startActivity(new Intent(this, VideoToGifActivity.class).putExtra("input_file_path", path));
    }
}
