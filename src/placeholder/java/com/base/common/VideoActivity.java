package com.base.common;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the gallery builds (see README).
public class VideoActivity extends AppCompatActivity {
}
