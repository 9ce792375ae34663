/*
 * Maps the parent's three-callback setter onto an interface whose methods are numbered 3. Because
 * the numbered names differ, one object can implement every bar's interface and still tell the
 * bars apart.
 */
package com.video.editor.videotrimandcrop;

import android.content.Context;
import android.util.AttributeSet;

import com.video.editor.view.VideoTrimRangeBar;

/**
 * The range bar of the trim-and-merge screen's range 3, reporting through that range's listener.
 */
public class VideoTrimRangeBar3 extends VideoTrimRangeBar {
    public VideoTrimRangeBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoTrimRangeBarListener(IVideoTrimRangeBarListener listener) {
        // The method references evaluate listener at once, so a null listener throws
        // NullPointerException here.
        setVideoTrimRangeBarListener(listener::onTrimStart3Changed, listener::onTrimEnd3Changed, listener::onTrimRelease3);
    }

    public interface IVideoTrimRangeBarListener {
        void onTrimStart3Changed(int time);

        void onTrimEnd3Changed(int time);

        void onTrimRelease3();
    }
}
