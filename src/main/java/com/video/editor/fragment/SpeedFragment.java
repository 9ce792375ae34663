/*
 * Defines a stateless Fragment with no view of its own; the progress callback takes progress, the
 * user flag and the play flag and reads none of them.
 */
package com.video.editor.fragment;

import androidx.fragment.app.Fragment;

/**
 * The speed panel. The editor offers no such panel yet; the playback state the player reports to it is ignored.
 */
public class SpeedFragment extends Fragment {
    public void onPlayerProgressChanged(int progress, boolean fromUser, boolean playWhenReady) {
    }
}
