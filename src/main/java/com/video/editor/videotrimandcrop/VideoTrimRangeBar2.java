/*
 * Maps the parent's three-callback setter onto an interface whose methods are numbered 2. Because
 * the numbered names differ, one object can implement every bar's interface and still tell the
 * bars apart.
 */
package com.video.editor.videotrimandcrop;

import android.content.Context;
import android.util.AttributeSet;

import com.video.editor.view.VideoTrimRangeBar;

/**
 * The range bar of the trim-and-merge screen's range 2, reporting through that range's listener.
 */
public class VideoTrimRangeBar2 extends VideoTrimRangeBar {
    public VideoTrimRangeBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoTrimRangeBarListener(IVideoTrimRangeBarListener listener) {
        // The method references evaluate listener at once, so a null listener throws
        // NullPointerException here.
        setVideoTrimRangeBarListener(listener::onTrimStart2Changed, listener::onTrimEnd2Changed, listener::onTrimRelease2);
    }

    public interface IVideoTrimRangeBarListener {
        void onTrimStart2Changed(int time);

        void onTrimEnd2Changed(int time);

        void onTrimRelease2();
    }
}
