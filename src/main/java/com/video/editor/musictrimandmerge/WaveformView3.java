/*
 * A WaveformView with nothing of its own; the constructor only passes context and attributes up.
 */
package com.video.editor.musictrimandmerge;

import android.content.Context;
import android.util.AttributeSet;

import com.base.common.musiceffect.WaveformView;

public class WaveformView3 extends WaveformView {
    public WaveformView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
