package com.hw.photomovie.crop;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the slideshow builds (see README).
public class MusicCropActivity extends AppCompatActivity {
}
