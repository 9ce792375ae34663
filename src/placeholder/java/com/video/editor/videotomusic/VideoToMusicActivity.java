package com.video.editor.videotomusic;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class VideoToMusicActivity extends AppCompatActivity {
}
