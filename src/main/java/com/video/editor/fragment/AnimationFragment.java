package com.video.editor.fragment;

import androidx.fragment.app.Fragment;

/**
 * The animation panel. The editor offers no such panel yet; the player's confirm button confirms it.
 */
public class AnimationFragment extends Fragment {
    private boolean confirmed;

    public void performConfirm() {
        confirmed = true;
    }
}
