/*
 * Hook of the shared single-video picker that opens the compress screen, passing the picked path
 * under the extra saved_media_file.
 */
package com.video.editor.compress;

import android.content.Intent;

import com.lanbetec.imageselector.SelectOneVideoActivity;

/**
 * Picks one video and opens it in VideoCompressActivity; closes either way.
 */
public class CompressActivity extends SelectOneVideoActivity {
    @Override
    protected void openTool(String path) {
        startActivity(new Intent(this, VideoCompressActivity.class).putExtra("saved_media_file", path));
    }
}
