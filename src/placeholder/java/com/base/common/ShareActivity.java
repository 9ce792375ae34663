package com.base.common;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the trim screens build (the share screen comes with the crop issue).
public class ShareActivity extends AppCompatActivity {
}
