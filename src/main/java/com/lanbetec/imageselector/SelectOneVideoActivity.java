/*
 * Base screen with no layout of its own. On first creation it opens the picker for a single video.
 * When the result comes back, the first path goes to the subclass's openTool, and the screen
 * finishes in every case, including cancel or an empty result.
 */
package com.lanbetec.imageselector;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbetec.imageselector.utils.ImageSelectorUtils;

import java.util.ArrayList;

/**
 * Picks one video and hands it to the tool the subclass opens; closes either way.
 */
public abstract class SelectOneVideoActivity extends AppCompatActivity {
    private static final int REQUEST_SELECT_VIDEO = 1001;

    /** Opens the tool on the picked video. */
    protected abstract void openTool(String path);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated, so a restored instance waits for the pending
        // result instead of opening a second picker.
        if (savedInstanceState == null) {
            ImageSelectorUtils.openVideo(this, REQUEST_SELECT_VIDEO, true, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("select_result");
        if (requestCode == REQUEST_SELECT_VIDEO && resultCode == RESULT_OK && paths != null && !paths.isEmpty()) {
            openTool(paths.get(0));
        }
        finish();
    }
}
