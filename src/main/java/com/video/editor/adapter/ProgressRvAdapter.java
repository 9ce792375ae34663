/*
 * Drives a horizontal strip of frame thumbnails. setFrameCount sizes the slots, setThumbWidths
 * gives each slot its width, and addVideoEditInfo fills the slots as frames arrive. While
 * needFirst is set, an empty slot borrows frame 0. With a clip list, the first slot of each later
 * clip gets 2dp of left padding. widthBefore and getTotalWidth turn slot indices into pixel
 * offsets using the same widths.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bean.VideoBean;
import com.video.editor.bean.VideoEditInfo;
import com.video.editor.cool.R;
import com.video.editor.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The thumbnail strip of a panel's timeline: frameCount slots of the given widths, each filled when
 * its frame arrives. While needFirst is set, slots still waiting show the first frame. With the
 * clip list set, the first slot of each later clip keeps a small gap before it.
 */
public class ProgressRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final int itemHeight;
    private final List<Integer> thumbWidths = new ArrayList<>();
    private VideoEditInfo[] frames = new VideoEditInfo[0];
    private boolean needFirst;
    private Vector<VideoBean> videoBeanList;

    public ProgressRvAdapter(Context context, int itemHeight) {
        this.inflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
    }

    public void addVideoEditInfo(VideoEditInfo info, int index) {
        // A frame whose index is outside the current count, e.g. one arriving after clearData, is
        // dropped.
        if (index >= 0 && index < frames.length) {
            frames[index] = info;
            // Frame 0 stands in for every empty slot while needFirst is set, so its arrival
            // redraws them all.
            if (needFirst && index == 0) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(index);
            }
        }
    }

    public void setNeedFirst(boolean needFirst) {
        this.needFirst = needFirst;
    }

    /** Forgets the frames and deletes their files. */
    public void clearData() {
        for (VideoEditInfo frame : frames) {
            if (frame != null) {
                // The frame files are deleted here, so a cleared frame's path must not be used
                // afterward.
                new File(frame.path).delete();
            }
        }
        frames = new VideoEditInfo[0];
        notifyDataSetChanged();
    }

    public void setThumbWidths(List<Integer> widths) {
        thumbWidths.clear();
        thumbWidths.addAll(widths);
    }

    public void setFrameCount(int count) {
        // A new array starts every slot empty.
        frames = new VideoEditInfo[count];
        notifyDataSetChanged();
    }

    public void setVideoBeanList(Vector<VideoBean> videoBeanList) {
        this.videoBeanList = videoBeanList;
        notifyDataSetChanged();
    }

    public int getTotalWidth() {
        return widthBefore(frames.length);
    }

    /** The width of the slots before position. */
    public int widthBefore(int position) {
        int width = 0;
        for (int i = 0; i < position; i++) {
            // Slots past the end of thumbWidths count as 0 wide, e.g. widths [40, 40] give
            // widthBefore(3) = 80.
            width += width(i);
        }
        return width;
    }

    private int width(int position) {
        return position < thumbWidths.size() ? thumbWidths.get(position) : 0;
    }

    @Override
    public int getItemCount() {
        return frames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.video_trim_thumb_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView thumb = (ImageView) holder.itemView;
        VideoEditInfo frame = frames[position] == null && needFirst ? frames[0] : frames[position];
        int gap = startsClip(position) ? DisplayUtil.dp2px(2) : 0;
        ViewGroup.LayoutParams lp = thumb.getLayoutParams();
        lp.width = width(position);
        // A non-positive itemHeight keeps the height from the layout.
        if (itemHeight > 0) {
            lp.height = itemHeight;
        }
        thumb.setLayoutParams(lp);
        thumb.setPadding(gap, 0, 0, 0);
        // The bitmap is decoded from disk on every bind, and an empty slot shows no image.
        thumb.setImageBitmap(frame == null ? null : BitmapFactory.decodeFile(frame.path));
    }

    /** Whether the slot at position is the first of a clip after the first, the slots spread evenly over the clips' time. */
    private boolean startsClip(int position) {
        if (videoBeanList == null || position == 0 || VideoBean.totalDuration <= 0) {
            return false;
        }
        // Each slot covers a share of the total duration. With 10000 ms over 10 slots, slot 3
        // covers (2000, 3000], so a clip starting at 2500 gets its gap there. A clip starting at 0
        // never matches, since before is at least 0.
        long time = position * VideoBean.totalDuration / frames.length;
        long before = (position - 1) * VideoBean.totalDuration / frames.length;
        for (VideoBean clip : videoBeanList) {
            if (clip.getStartTime() > before && clip.getStartTime() <= time) {
                return true;
            }
        }
        return false;
    }
}
