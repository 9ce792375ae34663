/*
 * Extends the trim strip with file ownership: clearing, directly or through release, deletes every
 * listed frame file from disk before the list is emptied.
 */
package com.video.editor.adapter;

import android.content.Context;

import com.video.editor.bean.VideoEditInfo;

import java.io.File;

/**
 * The thumbnail strip of an effect panel. The frame files it shows are deleted when it is cleared.
 */
public class VideoEffectsRvAdapter extends VideoTrimRvAdapter {
    public VideoEffectsRvAdapter(Context context, int itemHeight) {
        super(context, itemHeight);
    }

    public void addVideoEditInfo(VideoEditInfo info) {
        addItem(info);
    }

    @Override
    public void clearItems() {
        for (VideoEditInfo frame : items) {
            new File(frame.path).delete();
        }
        // The files are deleted first because the super call empties items.
        super.clearItems();
    }

    public void release() {
        clearItems();
    }
}
