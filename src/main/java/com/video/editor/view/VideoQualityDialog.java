/*
 * Custom AlertDialog whose three option rows each report a size and label to the registered
 * listener and then dismiss the dialog.
 */
package com.video.editor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.video.editor.cool.R;

/**
 * Offers export qualities Low, Medium and High, whose short sides are 640, 720 and 1080, reports
 * the choice through QualitySelectListener, then closes.
 */
public class VideoQualityDialog extends AlertDialog
        implements View.OnClickListener {

    private QualitySelectListener qualityListener;

    /**
     * Kept to inflate the layout in onCreate.
     */
    private Context context;
    private View contentView;

    private RelativeLayout option640;
    private RelativeLayout option720;
    private RelativeLayout option1080;

    public VideoQualityDialog(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_quality_layout, null);
        setContentView(contentView);
        this.getWindow().setBackgroundDrawableResource(R.drawable.quality_dialog_bg);
        // initViews must run before setClickListeners, which attaches this dialog to the rows it
        // finds.
        initViews();
        setClickListeners();
    }

    private void initViews() {
        option640 = (RelativeLayout) contentView.findViewById(com.video.editor.R.id.rl_640);
        option720 = (RelativeLayout) contentView.findViewById(com.video.editor.R.id.rl_720);
        option1080 = (RelativeLayout) contentView.findViewById(com.video.editor.R.id.rl_1080);
    }


    private void setClickListeners() {
        option720.setOnClickListener(this);
        option640.setOnClickListener(this);
        option1080.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Tapping the rl_720 row, for example, sends 720 and Medium; clicks from any other view
        // fall to default and do nothing.
        switch (v.getId()) {
            case com.video.editor.R.id.rl_640:
                // The listener is called without a null check, so setQualitySelectListener must be
                // called before the user can tap a row.
                qualityListener.onQualitySelected(640, "Low");
                dismiss();
                break;
            case com.video.editor.R.id.rl_720:
                qualityListener.onQualitySelected(720, "Medium");
                dismiss();
                break;
            case com.video.editor.R.id.rl_1080:
                qualityListener.onQualitySelected(1080, "High");
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setQualitySelectListener(QualitySelectListener listener) {
        this.qualityListener = listener;
    }


    /**
     * Callback receiving the chosen size value and its quality label.
     */
    public interface QualitySelectListener {
        void onQualitySelected(int size, String quality);
    }


}
