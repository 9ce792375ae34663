/*
 * Maps the parent's three-callback setter onto an interface whose methods are numbered 9. Because
 * the numbered names differ, one object can implement every bar's interface and still tell the
 * bars apart.
 */
package com.video.editor.videotrimandcrop;

import android.content.Context;
import android.util.AttributeSet;

import com.video.editor.view.VideoTrimRangeBar;

/**
 * The range bar of the trim-and-merge screen's range 9, reporting through that range's listener.
 */
public class VideoTrimRangeBar9 extends VideoTrimRangeBar {
    public VideoTrimRangeBar9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoTrimRangeBarListener(IVideoTrimRangeBarListener listener) {
        // The method references evaluate listener at once, so a null listener throws
        // NullPointerException here.
        setVideoTrimRangeBarListener(listener::onTrimStart9Changed, listener::onTrimEnd9Changed, listener::onTrimRelease9);
    }

    public interface IVideoTrimRangeBarListener {
        void onTrimStart9Changed(int time);

        void onTrimEnd9Changed(int time);

        void onTrimRelease9();
    }
}
