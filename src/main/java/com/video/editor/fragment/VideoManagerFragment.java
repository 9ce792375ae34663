package com.video.editor.fragment;

import androidx.fragment.app.Fragment;

/**
 * The video tracks panel. The editor offers no such panel yet; this keeps the playback state the player reports to it.
 */
public class VideoManagerFragment extends Fragment {
    private long position;
    private boolean playing;

    public void onPlayerPaused() {
        playing = false;
    }

    public void onPlayerRestarted() {
        position = 0;
        playing = true;
    }

    public void onSeekTo(long position) {
        this.position = position;
    }

    public void onPlayerProgressChanged(int progress, boolean fromUser, boolean playWhenReady) {
        position = progress;
        playing = playWhenReady;
    }
}
