package com.video.editor.fragment;

import androidx.fragment.app.Fragment;

/**
 * The clip panel. The editor offers no such panel yet; this keeps the positions the player reports
 * to it. screenWidth is shared with the panels that size their thumbnail strips by it.
 */
public class ClipFragment extends Fragment {
    public static int screenWidth;
    private int totalProgress;
    private int currentProgress;

    public void updateTotalProgress(int progress) {
        totalProgress = progress;
    }

    public void updateCurrentProgress(int progress) {
        currentProgress = progress;
    }
}
