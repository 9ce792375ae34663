/*
 * A title-less Dialog that finds its three views once in the constructor and then updates the bar
 * and the percent label together, so they always show the same number.
 */
package com.base.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.common.R;

/**
 * A modal dialog with a message and a 0-100 % bar.
 */
public class VideoProgressDialog extends Dialog {
    private final TextView messageView;
    private final TextView percentView;
    private final ProgressBar progressBar;

    public VideoProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_progress);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        messageView = findViewById(R.id.progress_message);
        percentView = findViewById(R.id.progress_percent);
        progressBar = findViewById(R.id.progress_bar);
        // Starts at 0, so the label reads 0% before any update arrives.
        setProgress(0);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setProgress(int progress) {
        // Clamps to 0-100: for example, 130 shows as 100% and -5 shows as 0%.
        progress = Math.max(0, Math.min(100, progress));
        progressBar.setProgress(progress);
        percentView.setText(progress + "%");
    }

    /**
     * Behaves the same as setProgress, clamping included.
     */
    public void updateProgress(int progress) {
        setProgress(progress);
    }
}
