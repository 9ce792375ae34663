/*
 * Wraps the shared trim range bar for one trim slot, passing its start, end and released callbacks
 * to this class's own numbered listener through listen.
 */
package com.video.editor.musictrimandmerge;

import android.content.Context;
import android.util.AttributeSet;

public class MusicCropRangeBar9 extends MusicTrimRangeBar {
    public MusicCropRangeBar9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads rather than overrides the base setter, because its parameter is this class's
     * nested interface; listen adapts each callback.
     */
    public void setAudioTrimRangeBarListener(IAudioTrimRangeBarListener listener) {
        listen(listener::onStartChanged9, listener::onEndChanged9, listener::onRangeReleased9);
    }

    public interface IAudioTrimRangeBarListener {
        void onStartChanged9(int ms);

        void onEndChanged9(int ms);

        void onRangeReleased9(int startMs, int endMs);
    }
}
