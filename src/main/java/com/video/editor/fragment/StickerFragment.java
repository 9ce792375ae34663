package com.video.editor.fragment;

import androidx.fragment.app.Fragment;

/**
 * The sticker panel. The editor offers no such panel yet; the player's confirm button confirms it.
 */
public class StickerFragment extends Fragment {
    private boolean confirmed;

    public void performConfirm() {
        confirmed = true;
    }
}
