/*
 * performConfirm does nothing, so callers may invoke it at any time without effect.
 */
package com.video.editor.fragment;

import androidx.fragment.app.Fragment;

/**
 * The animation panel. The editor offers no such panel yet; the player's confirm button finds nothing to confirm in it.
 */
public class AnimationFragment extends Fragment {
    public void performConfirm() {
    }
}
