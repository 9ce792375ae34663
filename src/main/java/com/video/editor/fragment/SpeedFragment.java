package com.video.editor.fragment;

import androidx.fragment.app.Fragment;

/**
 * The speed panel. The editor offers no such panel yet; this keeps the playback state the player reports to it.
 */
public class SpeedFragment extends Fragment {
    private int progress;
    private boolean playing;

    public void onPlayerProgressChanged(int progress, boolean fromUser, boolean playWhenReady) {
        this.progress = progress;
        playing = playWhenReady;
    }
}
