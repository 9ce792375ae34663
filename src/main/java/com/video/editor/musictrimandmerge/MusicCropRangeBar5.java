/*
 * Wraps the shared trim range bar for one trim slot, passing its start, end and released callbacks
 * to this class's own numbered listener through listen.
 */
package com.video.editor.musictrimandmerge;

import android.content.Context;
import android.util.AttributeSet;

public class MusicCropRangeBar5 extends MusicTrimRangeBar {
    public MusicCropRangeBar5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads rather than overrides the base setter, because its parameter is this class's
     * nested interface; listen adapts each callback.
     */
    public void setAudioTrimRangeBarListener(IAudioTrimRangeBarListener listener) {
        listen(listener::onStartChanged5, listener::onEndChanged5, listener::onRangeReleased5);
    }

    public interface IAudioTrimRangeBarListener {
        void onStartChanged5(int ms);

        void onEndChanged5(int ms);

        void onRangeReleased5(int startMs, int endMs);
    }
}
