/*
 * Wraps the shared trim range bar for one trim slot, passing its start, end and released callbacks
 * to this class's own numbered listener through listen.
 */
package com.video.editor.musictrimandmerge;

import android.content.Context;
import android.util.AttributeSet;

public class MusicCropRangeBar7 extends MusicTrimRangeBar {
    public MusicCropRangeBar7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads rather than overrides the base setter, because its parameter is this class's
     * nested interface; listen adapts each callback.
     */
    public void setAudioTrimRangeBarListener(IAudioTrimRangeBarListener listener) {
        listen(listener::onStartChanged7, listener::onEndChanged7, listener::onRangeReleased7);
    }

    public interface IAudioTrimRangeBarListener {
        void onStartChanged7(int ms);

        void onEndChanged7(int ms);

        void onRangeReleased7(int startMs, int endMs);
    }
}
