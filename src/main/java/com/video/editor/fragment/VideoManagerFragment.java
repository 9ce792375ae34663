/*
 * Defines a stateless Fragment with no view of its own; its pause, restart, seek and progress
 * callbacks all return without using their arguments.
 */
package com.video.editor.fragment;

import androidx.fragment.app.Fragment;

/**
 * The video tracks panel. The editor offers no such panel yet; the playback state the player reports to it is ignored.
 */
public class VideoManagerFragment extends Fragment {
    public void onPlayerPaused() {
    }

    public void onPlayerRestarted() {
    }

    public void onSeekTo(long position) {
    }

    public void onPlayerProgressChanged(int progress, boolean fromUser, boolean playWhenReady) {
    }
}
