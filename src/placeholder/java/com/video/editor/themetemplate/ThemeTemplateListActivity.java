package com.video.editor.themetemplate;

import androidx.appcompat.app.AppCompatActivity;

// Not written yet: declared so that the home screen builds (see README).
public class ThemeTemplateListActivity extends AppCompatActivity {
}
