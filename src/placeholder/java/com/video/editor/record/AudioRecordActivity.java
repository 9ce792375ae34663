package com.video.editor.record;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class AudioRecordActivity extends AppCompatActivity {
}
