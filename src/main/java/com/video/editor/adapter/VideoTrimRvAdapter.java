/*
 * Keeps a list of frame infos and binds each to an ImageView by decoding its file at bind time.
 * Each cell is as wide as its decoded bitmap, so the strip's length is the sum of the picture
 * widths. Frames are appended one at a time with addItem, each announced as a single insertion,
 * while clearItems empties the list and refreshes everything.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.bean.VideoEditInfo;
import com.video.editor.cool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnail strip under a trim range bar: one picture per VideoEditInfo, as wide as the
 * picture and as high as the strip (or itemHeight when that is above 0).
 */
public class VideoTrimRvAdapter extends RecyclerView.Adapter<VideoTrimRvAdapter.ThumbHolder> {
    private final LayoutInflater inflater;
    private final int itemHeight;
    /**
     * Protected so subclasses can walk the frames, as VideoEffectsRvAdapter does to delete their
     * files.
     */
    protected final List<VideoEditInfo> items = new ArrayList<>();

    public VideoTrimRvAdapter(Context context, int itemHeight) {
        this.inflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder((ImageView) inflater.inflate(R.layout.video_trim_thumb_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        // Decoded again on every bind, on the thread that binds; the result is null when the file
        // is missing or cannot be decoded.
        Bitmap thumb = BitmapFactory.decodeFile(items.get(position).path);
        ViewGroup.LayoutParams lp = holder.thumb.getLayoutParams();
        // A frame that cannot be decoded gets zero width and takes no room in the strip.
        lp.width = thumb == null ? 0 : thumb.getWidth();
        // An itemHeight of 0 or less keeps the height from the layout file.
        if (itemHeight > 0) {
            lp.height = itemHeight;
        }
        holder.thumb.setLayoutParams(lp);
        holder.thumb.setImageBitmap(thumb);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItem(VideoEditInfo info) {
        items.add(info);
        // Index of the item just appended, e.g. 0 after the first add.
        notifyItemInserted(items.size() - 1);
    }

    static final class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        ThumbHolder(ImageView thumb) {
            super(thumb);
            this.thumb = thumb;
        }
    }
}
