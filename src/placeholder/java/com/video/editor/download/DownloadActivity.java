package com.video.editor.download;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class DownloadActivity extends AppCompatActivity {
}
