/*
 * Supplies only the crop screen. The parent handles picking and closing and calls openTool with
 * the chosen path, passed as the "input_file_path" extra.
 */
package com.video.editor.videotrimandcrop;

import android.content.Intent;

import com.lanbetec.imageselector.SelectOneVideoActivity;

/**
 * Picks one video and opens it in VideoCropActivity; closes either way.
 */
public class VideoCropSelectActivity extends SelectOneVideoActivity {
    @Override
    protected void openTool(String path) {
        startActivity(new Intent(this, VideoCropActivity.class).putExtra("input_file_path", path));
    }
}
