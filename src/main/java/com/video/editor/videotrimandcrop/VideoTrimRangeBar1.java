/*
 * Maps the parent's three-callback setter onto an interface whose methods are numbered 1. Because
 * the numbered names differ, one object can implement every bar's interface and still tell the
 * bars apart.
 */
package com.video.editor.videotrimandcrop;

import android.content.Context;
import android.util.AttributeSet;

import com.video.editor.view.VideoTrimRangeBar;

/**
 * The range bar of the trim-and-merge screen's range 1, reporting through that range's listener.
 */
public class VideoTrimRangeBar1 extends VideoTrimRangeBar {
    public VideoTrimRangeBar1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoTrimRangeBarListener(IVideoTrimRangeBarListener listener) {
        // The method references evaluate listener at once, so a null listener throws
        // NullPointerException here.
        setVideoTrimRangeBarListener(listener::onTrimStart1Changed, listener::onTrimEnd1Changed, listener::onTrimRelease1);
    }

    public interface IVideoTrimRangeBarListener {
        void onTrimStart1Changed(int time);

        void onTrimEnd1Changed(int time);

        void onTrimRelease1();
    }
}
