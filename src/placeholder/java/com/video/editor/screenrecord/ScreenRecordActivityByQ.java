package com.video.editor.screenrecord;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class ScreenRecordActivityByQ extends AppCompatActivity {
}
