package com.video.editor.videophototogif;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class VideoToGifSelectActivity extends AppCompatActivity {
}
