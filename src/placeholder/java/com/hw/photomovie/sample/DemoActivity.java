package com.hw.photomovie.sample;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class DemoActivity extends AppCompatActivity {
}
