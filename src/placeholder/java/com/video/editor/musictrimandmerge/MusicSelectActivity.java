package com.video.editor.musictrimandmerge;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class MusicSelectActivity extends AppCompatActivity {
}
