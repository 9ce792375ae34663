/*
 * Builds three labelled seek bars, preset to 720P, Medium and 30 fps, and on OK passes the chosen
 * short side, quality name and frame rate to the listener before dismissing.
 */
package com.video.editor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.video.editor.cool.R;
import com.warkiz.widget.IndicatorSeekBar;

/** Asks for the trimmed recording's short side (640/720/1080), quality (Low/Medium/High) and fps, then reports them and closes. */
public class RecordTrimVideoQualityDialog extends AlertDialog {
    private static final int[] SHORT_SIDES = {640, 720, 1080};
    private static final String[] QUALITIES = {"Low", "Medium", "High"};
    private static final int[] FPS = {24, 25, 30, 50, 60};

    private QualitySelectListener qualitySelectListener;

    public RecordTrimVideoQualityDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_trim_quality);
        // Transparent window background, so only the layout's own background shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        IndicatorSeekBar resolution = bar(R.id.resolution_seekbar, new String[]{"640P", "720P", "1080P"}, 1);
        IndicatorSeekBar quality = bar(R.id.quality_seekbar, QUALITIES, 1);
        IndicatorSeekBar fps = bar(R.id.fps_seekbar, new String[]{"24", "25", "30", "50", "60"}, 2);
        findViewById(R.id.text_ok).setOnClickListener(v -> {
            // Each bar's progress is used directly as an index into the matching array, so it must
            // stay within 0..2 or 0..4; the listener must be set before OK is tapped.
            qualitySelectListener.onQualitySelected(SHORT_SIDES[resolution.getProgress()], QUALITIES[quality.getProgress()], FPS[fps.getProgress()]);
            dismiss();
        });
    }

    /**
     * Looks up a bar, labels its ticks and sets its starting tick index.
     */
    private IndicatorSeekBar bar(int id, String[] ticks, int progress) {
        IndicatorSeekBar bar = findViewById(id);
        bar.customTickTexts(ticks);
        bar.setProgress(progress);
        return bar;
    }

    public void setQualitySelectListener(QualitySelectListener listener) {
        qualitySelectListener = listener;
    }

    public interface QualitySelectListener {
        void onQualitySelected(int shortSide, String quality, int fps);
    }
}
