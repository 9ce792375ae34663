/*
 * Maps the parent's three-callback setter onto an interface whose methods are numbered 4. Because
 * the numbered names differ, one object can implement every bar's interface and still tell the
 * bars apart.
 */
package com.video.editor.videotrimandcrop;

import android.content.Context;
import android.util.AttributeSet;

import com.video.editor.view.VideoTrimRangeBar;

/**
 * The range bar of the trim-and-merge screen's range 4, reporting through that range's listener.
 */
public class VideoTrimRangeBar4 extends VideoTrimRangeBar {
    public VideoTrimRangeBar4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoTrimRangeBarListener(IVideoTrimRangeBarListener listener) {
        // The method references evaluate listener at once, so a null listener throws
        // NullPointerException here.
        setVideoTrimRangeBarListener(listener::onTrimStart4Changed, listener::onTrimEnd4Changed, listener::onTrimRelease4);
    }

    public interface IVideoTrimRangeBarListener {
        void onTrimStart4Changed(int time);

        void onTrimEnd4Changed(int time);

        void onTrimRelease4();
    }
}
