package com.video.editor.compress;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class CompressActivity extends AppCompatActivity {
}
