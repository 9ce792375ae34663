package com.base.common;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the slideshow builds (see README).
public class ShareActivity extends AppCompatActivity {
}
