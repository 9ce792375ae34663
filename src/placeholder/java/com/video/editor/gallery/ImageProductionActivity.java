package com.video.editor.gallery;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class ImageProductionActivity extends AppCompatActivity {
}
