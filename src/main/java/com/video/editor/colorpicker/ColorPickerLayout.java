/*
 * Builds its views in code: a swatch above four sliders ranging 0 to 255. Any slider change
 * rebuilds the ARGB int from all four sliders and repaints the swatch. setColor moves the sliders,
 * which fires that same listener. getColorValue formats the current int as text, and all padding
 * and sizes scale with screen density.
 */
package com.video.editor.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/** Picks a colour with an alpha, red, green and blue slider over a swatch of the colour. */
public class ColorPickerLayout extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final View swatch;
    /** Alpha, red, green, blue. */
    private final SeekBar[] bars = new SeekBar[4];

    public ColorPickerLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp in pixels, e.g. 48 at density 3; the swatch is three times this high and each
        // slider twice.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        swatch = new View(context);
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT, 3 * pad));
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            // Every bar starts at 255, so the first colour is opaque white.
            bars[i].setProgress(255);
            bars[i].setOnSeekBarChangeListener(this);
            addView(bars[i], new LayoutParams(LayoutParams.MATCH_PARENT, 2 * pad));
        }
        // The progress was set before the listener was attached, so no change fired; this paints
        // the swatch once, and null is passed since the bar is not read.
        onProgressChanged(null, 0, false);
    }

    public static ColorPickerLayout create(Activity activity) {
        return new ColorPickerLayout(activity);
    }

    public void setAlphaSliderVisible(boolean visible) {
        bars[0].setVisibility(visible ? VISIBLE : GONE);
        // A hidden alpha bar is forced to 255, so picked colours stay fully opaque.
        if (!visible) {
            bars[0].setProgress(255);
        }
    }

    /**
     * Each setProgress that changes a bar calls onProgressChanged, so the swatch follows; e.g.
     * 0x80FF0000 sets the bars to 128, 255, 0, 0.
     */
    public void setColor(int color) {
        bars[0].setProgress(Color.alpha(color));
        bars[1].setProgress(Color.red(color));
        bars[2].setProgress(Color.green(color));
        bars[3].setProgress(Color.blue(color));
    }

    /** The colour as "#AARRGGBB". */
    public String getColorValue() {
        return ColorPickerPreference.convertToARGB(color());
    }

    private int color() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores which bar moved and reads all four.
        swatch.setBackgroundColor(color());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
