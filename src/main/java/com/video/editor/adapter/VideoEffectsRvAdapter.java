package com.video.editor.adapter;

import android.content.Context;

import com.video.editor.bean.VideoEditInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnail strip of an effect panel. The frame files it shows are deleted when it is cleared.
 */
public class VideoEffectsRvAdapter extends VideoTrimRvAdapter {
    private final List<VideoEditInfo> frames = new ArrayList<>();

    public VideoEffectsRvAdapter(Context context, int itemHeight) {
        super(context, itemHeight);
    }

    public void addVideoEditInfo(VideoEditInfo info) {
        frames.add(info);
        addItem(info);
    }

    @Override
    public void clearItems() {
        for (VideoEditInfo frame : frames) {
            new File(frame.path).delete();
        }
        frames.clear();
        super.clearItems();
    }

    public void release() {
        clearItems();
    }
}
