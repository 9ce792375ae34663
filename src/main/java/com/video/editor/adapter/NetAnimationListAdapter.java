/*
 * Shows the items of an animation pack as first-frame thumbnails. Each thumbnail is decoded from
 * its file once and cached by path until release frees it. Taps go to one listener with the path,
 * whether the file name ends in .gif, and the cached thumbnail.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.cool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of a downloaded animation pack (image files; a .gif is an animation), each shown by its
 * first frame. A tap hands the item's path, whether it animates and that frame to the listener.
 */
public class NetAnimationListAdapter extends RecyclerView.Adapter<NetAnimationListAdapter.Holder> {
    private final Context context;
    private final List<String> paths = new ArrayList<>();
    /**
     * A null value records a file that failed to decode; containsKey keeps it from being decoded
     * again.
     */
    private final Map<String, Bitmap> thumbs = new HashMap<>();
    private OnNetAnimationListItemClickListener listener;
    /** 2: the items sit on a transparent background; other types on tiles. */
    private int type;

    public interface OnNetAnimationListItemClickListener {
        void onItemClick(String path, boolean isAnimation, Bitmap thumb);
    }

    public NetAnimationListAdapter(Context context) {
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnItemClickListener(OnNetAnimationListItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the paths without notifying the list itself.
     */
    public void setData(List<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
    }

    /** Frees the thumbnails. */
    public void release() {
        for (Bitmap thumb : thumbs.values()) {
            if (thumb != null) {
                thumb.recycle();
            }
        }
        // Clearing after recycling makes a later bind decode afresh instead of showing a recycled
        // bitmap.
        thumbs.clear();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder((ImageView) LayoutInflater.from(context).inflate(R.layout.item_net_animation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String path = paths.get(position);
        if (!thumbs.containsKey(path)) {
            // BitmapFactory decodes only the first frame of a gif, and that frame becomes the
            // thumbnail; it returns null for a file it can't read.
            thumbs.put(path, BitmapFactory.decodeFile(path));
        }
        holder.image.setImageBitmap(thumbs.get(path));
        // Resource 0 removes the background, so type 2 items sit on transparency and the others
        // sit on the tile drawable.
        holder.image.setBackgroundResource(type == 2 ? 0 : R.drawable.bg_tile);
        holder.image.setOnClickListener(v -> {
            if (listener != null) {
                // The extension test ignores case, so a.GIF counts as an animation.
                listener.onItemClick(path, path.toLowerCase().endsWith(".gif"), thumbs.get(path));
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView itemView) {
            super(itemView);
            image = itemView;
        }
    }
}
