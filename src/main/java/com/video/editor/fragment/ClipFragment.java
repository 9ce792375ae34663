/*
 * screenWidth is static, so one value is shared by every instance and stays 0 until assigned; the
 * two progress updates do nothing.
 */
package com.video.editor.fragment;

import androidx.fragment.app.Fragment;

/**
 * The clip panel. The editor offers no such panel yet; the positions the player reports to it are
 * ignored. screenWidth is shared with the panels that size their thumbnail strips by it.
 */
public class ClipFragment extends Fragment {
    public static int screenWidth;

    public void updateTotalProgress(int progress) {
    }

    public void updateCurrentProgress(int progress) {
    }
}
