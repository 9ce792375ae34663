/*
 * Wraps the shared trim range bar for one trim slot, passing its start, end and released callbacks
 * to this class's own numbered listener through listen.
 */
package com.video.editor.musictrimandmerge;

import android.content.Context;
import android.util.AttributeSet;

public class MusicCropRangeBar2 extends MusicTrimRangeBar {
    public MusicCropRangeBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads rather than overrides the base setter, because its parameter is this class's
     * nested interface; listen adapts each callback.
     */
    public void setAudioTrimRangeBarListener(IAudioTrimRangeBarListener listener) {
        listen(listener::onStartChanged2, listener::onEndChanged2, listener::onRangeReleased2);
    }

    public interface IAudioTrimRangeBarListener {
        void onStartChanged2(int ms);

        void onEndChanged2(int ms);

        void onRangeReleased2(int startMs, int endMs);
    }
}
