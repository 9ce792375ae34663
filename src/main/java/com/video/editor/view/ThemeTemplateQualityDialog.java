/*
 * Dialog that lets the user pick video quality, bitrate and frame rate on three tick seek bars and
 * hands the chosen values to a listener. onCreate inflates the content and sizes the window, then
 * initViews fills the view fields before bindListeners wires handlers that use them. Each bar
 * starts on a preset tick; while the thumb moves, a marker image is made visible on that tick and
 * invisible elsewhere. Pressing OK maps each bar's tick index to a concrete number, calls the
 * listener and dismisses the dialog.
 */
package com.video.editor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.video.editor.cool.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class ThemeTemplateQualityDialog extends Dialog {
    private Context context;
    private View contentView;
    private IndicatorSeekBar qualitySeekBar;
    private ImageView qualityDefaultView;
    private IndicatorSeekBar bitrateSeekBar;
    private ImageView bitrateDefaultView;
    private IndicatorSeekBar fpsSeekBar;
    private ImageView fpsDefaultView;
    private TextView okTextView;

    private int videoHeight;
    private int bitrate;
    private int frameRate;

    private QualitySelectListener qualitySelectListener;

    public ThemeTemplateQualityDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_theme_template_quality_layout, null);

        setContentView(contentView);

        // Back press closes the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog window background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        // The title divider is looked up by its framework name at run time; when no such view
        // exists, the null check skips it.
        View divider = findViewById(getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null)
            divider.setBackgroundColor(Color.TRANSPARENT);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Fixed at 330dp wide, converted to pixels for the current density, with the height
        // following the content.
        layoutParams.width = Math.round(ConvertUtils.dp2px(330.0F));
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        getWindow().setAttributes(layoutParams);


        // Order matters: the listeners read the seek bar and marker fields that initViews assigns.
        initViews();
        bindListeners();

    }


    private void bindListeners() {
        qualitySeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Tick 2 is 1080P, the value initViews selects, so the marker flags the preset
                // choice.
                if (seekParams.thumbPosition == 2) {
                    qualityDefaultView.setVisibility(View.VISIBLE);
                } else {
                    qualityDefaultView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        bitrateSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Tick 3 is the 10 label, the preset bitrate.
                if (seekParams.thumbPosition == 3) {
                    bitrateDefaultView.setVisibility(View.VISIBLE);
                } else {
                    bitrateDefaultView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });


        fpsSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Tick 2 is 30, the preset frame rate.
                if (seekParams.thumbPosition == 2) {
                    fpsDefaultView.setVisibility(View.VISIBLE);
                } else {
                    fpsDefaultView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switches have no default branch, so a progress outside the listed ticks
                // keeps the field's previous value, which is 0 before the first press.
                switch (qualitySeekBar.getProgress()) {
                    case 0:
                        videoHeight = 640;
                        break;

                    case 1:
                        videoHeight = 720;
                        break;
                    case 2:
                        videoHeight = 1080;
                        break;
                }

                // Each tick maps to its label times one million, so tick 3 (label 10) gives
                // 10,000,000.
                switch (bitrateSeekBar.getProgress()) {
                    case 0:
                        bitrate = 1 * 1000 * 1000;
                        break;
                    case 1:
                        bitrate = 2 * 1000 * 1000;
                        break;
                    case 2:
                        bitrate = 5 * 1000 * 1000;
                        break;
                    case 3:
                        bitrate = 10 * 1000 * 1000;
                        break;
                    case 4:
                        bitrate = 15 * 1000 * 1000;
                        break;
                    case 5:
                        bitrate = 20 * 1000 * 1000;
                        break;
                }

                switch (fpsSeekBar.getProgress()) {
                    case 0:
                        frameRate = 24;
                        break;
                    case 1:
                        frameRate = 25;
                        break;
                    case 2:
                        frameRate = 30;
                        break;
                    case 3:
                        frameRate = 50;
                        break;
                    case 4:
                        frameRate = 60;
                        break;
                }

                qualitySelectListener.onQualitySelected(videoHeight, bitrate, frameRate);
                dismiss();
            }
        });
    }

    private void initViews() {
        qualitySeekBar = contentView.findViewById(R.id.quality_seekbar);
        qualityDefaultView = contentView.findViewById(R.id.quality_seekbar_default);
        // Tick labels are in the same order as the values the OK handler maps them to, so index 0
        // here is index 0 there.
        String[] qualityTexts = new String[]{"640P", "720P", "1080P"};
        qualitySeekBar.customTickTexts(qualityTexts);
        qualitySeekBar.setProgress(2);

        bitrateSeekBar = contentView.findViewById(R.id.bitrate_seekbar);
        bitrateDefaultView = contentView.findViewById(R.id.bitrate_seekbar_default);
        String[] bitrateTexts = new String[]{"1", "2", "5", "10", "15", "20"};
        bitrateSeekBar.customTickTexts(bitrateTexts);
        bitrateSeekBar.setProgress(3);

        fpsSeekBar = contentView.findViewById(R.id.fps_seekbar);
        fpsDefaultView = contentView.findViewById(R.id.fps_seekbar_default);
        String[] fpsTexts = new String[]{"24", "25", "30", "50", "60"};
        fpsSeekBar.customTickTexts(fpsTexts);
        fpsSeekBar.setProgress(2);

        okTextView = contentView.findViewById(R.id.text_ok);

        // The cast requires the marker's parent in the layout to be a LinearLayout. The margin
        // places the marker under tick 3 of six, three fifths along: on a 1080px screen at density
        // 3, 36dp is 108px, (1080 - 108) / 5 = 194 by integer division, times 3 is 582, minus 41dp
        // (123px) gives 459.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bitrateDefaultView.getLayoutParams();
        params.leftMargin = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(36.0F)) / 5 * 3 - ConvertUtils.dp2px(41.0F);
        bitrateDefaultView.setLayoutParams(params);


        // Same idea for tick 2 of five ticks, half way along: on that screen (972 / 4) * 2 = 486,
        // minus 36dp (108px) gives 378.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) fpsDefaultView.getLayoutParams();
        params1.leftMargin = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(36.0F)) / 4 * 2 - ConvertUtils.dp2px(36.0F);
        fpsDefaultView.setLayoutParams(params1);
    }

    /**
     * Stored and read only when OK is pressed, so it must be set before that press; a null
     * listener throws there before dismiss runs.
     */
    public void setQualitySelectListener(QualitySelectListener listener) {
        this.qualitySelectListener = listener;
    }

    public interface QualitySelectListener {
        /**
         * videoHeight is 640, 720 or 1080; bitRate and fps are the mapped tick values.
         */
        void onQualitySelected(int videoHeight, int bitRate, int fps);
    }
}
