package com.video.editor.videotrimandcrop;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class VideoRemoveWaterMarkSelectActivity extends AppCompatActivity {
}
