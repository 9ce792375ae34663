package com.video.editor.view;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class PrimeActivity extends AppCompatActivity {
}
