/*
 * Reads two int extras to pick the page and whether to show the title, then loads the chosen HTML
 * asset into a WebView.
 */
package com.camera.function.main.privacy;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.video.editor.cool.R;

// Shows the privacy policy (205) or the terms of service (206) from the bundled HTML assets.
public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // A missing extra defaults to the privacy policy; any value other than 205, not only 206,
        // picks the terms.
        boolean privacy = getIntent().getIntExtra("switch_webview_select", 205) == 205;
        TextView title = findViewById(R.id.help_title);
        title.setText(privacy ? R.string.privacy_policy_text : R.string.teams_service_text);
        // The title shows only when show_or_hide_title is 101 or the extra is absent; any other
        // value hides it.
        title.setVisibility(getIntent().getIntExtra("show_or_hide_title", 101) == 101 ? View.VISIBLE : View.GONE);
        findViewById(R.id.help_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.help_webview);
        // Both pages come from the app's assets folder, so no network access is needed.
        webView.loadUrl("file:///android_asset/" + (privacy ? "privacy.html" : "terms.html"));
    }
}
