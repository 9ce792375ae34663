package com.video.editor;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class DraftActivity extends AppCompatActivity {
}
