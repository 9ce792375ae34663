/*
 * Wraps the shared trim range bar for one trim slot, passing its start, end and released callbacks
 * to this class's own numbered listener through listen.
 */
package com.video.editor.musictrimandmerge;

import android.content.Context;
import android.util.AttributeSet;

public class MusicCropRangeBar10 extends MusicTrimRangeBar {
    public MusicCropRangeBar10(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads rather than overrides the base setter, because its parameter is this class's
     * nested interface; listen adapts each callback.
     */
    public void setAudioTrimRangeBarListener(IAudioTrimRangeBarListener listener) {
        listen(listener::onStartChanged10, listener::onEndChanged10, listener::onRangeReleased10);
    }

    public interface IAudioTrimRangeBarListener {
        void onStartChanged10(int ms);

        void onEndChanged10(int ms);

        void onRangeReleased10(int startMs, int endMs);
    }
}
