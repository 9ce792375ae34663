package com.lanbetec.imageselector;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the slideshow builds (see README).
public class ImageSelectorActivity extends AppCompatActivity {
}
