/*
 * Picker hook that passes the chosen path under saved_media_file to the conversion screen, which
 * slides in with activity_in while the exit animation is left at 0.
 */
package com.video.editor.convert;

import android.content.Intent;

import com.lanbetec.imageselector.SelectOneVideoActivity;
import com.video.editor.cool.R;

/**
 * Picks one video and hands it to TransVideoActivity; closes either way.
 */
public class ConvertActivity extends SelectOneVideoActivity {
    @Override
    protected void openTool(String path) {
        startActivity(new Intent(this, TransVideoActivity.class).putExtra("saved_media_file", path));
        overridePendingTransition(R.anim.activity_in, 0);
    }
}
