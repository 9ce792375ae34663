package com.video.editor.videotrimandcrop;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbetec.imageselector.utils.ImageSelectorUtils;
import com.video.editor.cool.R;

import java.util.ArrayList;

/**
 * Opens the picker for one video and hands the picked path to the trim screen; cancelling the
 * picker closes this screen too.
 */
public class VideoTrimSelectActivity extends AppCompatActivity {
    private static final int REQUEST_SELECT_VIDEO = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ImageSelectorUtils.openVideo(this, REQUEST_SELECT_VIDEO, true, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("select_result");
        if (requestCode == REQUEST_SELECT_VIDEO && resultCode == RESULT_OK && paths != null && !paths.isEmpty()) {
            startActivity(new Intent(this, VideoTrimAndMergeActivity.class).putExtra("input_file_path", paths.get(0)));
            overridePendingTransition(R.anim.activity_in, 0);
        }
        finish();
    }
}
