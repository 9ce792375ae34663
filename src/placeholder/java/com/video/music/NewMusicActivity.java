package com.video.music;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the slideshow builds (see README).
public class NewMusicActivity extends AppCompatActivity {
}
