/*
 * Defines a stateless Fragment with no view of its own; its confirm hook returns at once without
 * effect.
 */
package com.video.editor.fragment;

import androidx.fragment.app.Fragment;

/**
 * The sticker panel. The editor offers no such panel yet; the player's confirm button finds nothing to confirm in it.
 */
public class StickerFragment extends Fragment {
    public void performConfirm() {
    }
}
