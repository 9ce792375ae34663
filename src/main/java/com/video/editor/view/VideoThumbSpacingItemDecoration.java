/*
 * Puts the music crop strip's item decoration to use on video thumbnail strips. The two-argument
 * constructor sets equal left and right spacing and the item count in one step.
 */
package com.video.editor.view;

import com.hw.photomovie.crop.MusicCropThumbSpacingItemDecoration;

/**
 * The end spacing of a video thumbnail strip: the music crop strip's decoration, under the name
 * the video screens use.
 */
public class VideoThumbSpacingItemDecoration extends MusicCropThumbSpacingItemDecoration {
    public VideoThumbSpacingItemDecoration() {
    }

    public VideoThumbSpacingItemDecoration(int spacing, int itemCount) {
        setLeftSpacing(spacing);
        setRightSpacing(spacing);
        setItemCount(itemCount);
    }
}
