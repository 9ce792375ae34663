/*
 * Works like the other pickers, but the trim screen slides in with R.anim.activity_in and this
 * screen gets no exit animation.
 */
package com.video.editor.videotrimandcrop;

import android.content.Intent;

import com.lanbetec.imageselector.SelectOneVideoActivity;
import com.video.editor.cool.R;

/**
 * Opens the picker for one video and hands the picked path to the trim screen; cancelling the
 * picker closes this screen too.
 */
public class VideoTrimSelectActivity extends SelectOneVideoActivity {
    @Override
    protected void openTool(String path) {
        startActivity(new Intent(this, VideoTrimAndMergeActivity.class).putExtra("input_file_path", path));
        // Takes effect because it is called right after startActivity.
        overridePendingTransition(R.anim.activity_in, 0);
    }
}
