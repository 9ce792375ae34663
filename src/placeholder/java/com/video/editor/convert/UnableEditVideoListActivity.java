package com.video.editor.convert;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class UnableEditVideoListActivity extends AppCompatActivity {
}
