/*
 * Supplies only the target screen. The parent handles picking and closing and calls openTool with
 * the chosen path, which is passed on as the "input_file_path" extra.
 */
package com.video.editor.videospeed;

import android.content.Intent;

import com.lanbetec.imageselector.SelectOneVideoActivity;

/**
 * Picks one video and opens it in VideoSpeedActivity; closes either way.
 */
public class VideoSpeedSelectActivity extends SelectOneVideoActivity {
    @Override
    protected void openTool(String path) {
        startActivity(new Intent(this, VideoSpeedActivity.class).putExtra("input_file_path", path));
    }
}
