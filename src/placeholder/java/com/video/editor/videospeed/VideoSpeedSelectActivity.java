package com.video.editor.videospeed;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class VideoSpeedSelectActivity extends AppCompatActivity {
}
