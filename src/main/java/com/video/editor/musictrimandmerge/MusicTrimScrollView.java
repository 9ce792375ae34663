/*
 * Adds no behaviour: the constructor only passes its context and attributes to
 * VideoTrimScrollView, which holds everything this view does.
 */
package com.video.editor.musictrimandmerge;

import android.content.Context;
import android.util.AttributeSet;

import com.video.editor.videotrimandcrop.VideoTrimScrollView;

/** The list of trim slots: the video trim screen's scroll view, still while a range bar handle is dragged. */
public class MusicTrimScrollView extends VideoTrimScrollView {
    public MusicTrimScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
