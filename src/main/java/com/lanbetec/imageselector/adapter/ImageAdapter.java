/*
 * Backs the picker's grid. setImages replaces the whole list and redraws. onBindViewHolder loads
 * each thumbnail with Glide, sets the mark and the length label, and routes a tap to the listener.
 * The selected list belongs to the caller and is read by reference: the caller edits it and then
 * notifies the adapter, and the adapter never changes it.
 */
package com.lanbetec.imageselector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.LongToTimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanbetec.imageselector.entry.Image;
import com.video.editor.cool.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid: a thumbnail per picture or video, its length for a video, a mark when picked.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    public interface OnImageClickListener {
        void onImageClick(Image image);
    }

    private final Context context;
    private final List<Image> images = new ArrayList<>();
    private final List<String> selected;
    private final OnImageClickListener listener;
    /**
     * One options object serves every load: images are centre-cropped to the cell and shown
     * without Glide's transition animation.
     */
    private final RequestOptions requestOptions = new RequestOptions().centerCrop().dontAnimate();

    public ImageAdapter(Context context, List<String> selected, OnImageClickListener listener) {
        this.context = context;
        this.selected = selected;
        this.listener = listener;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not reach the grid until the next setImages.
     */
    public void setImages(List<Image> list) {
        images.clear();
        images.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_selector, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Image image = images.get(position);
        Glide.with(context).load(new File(image.getPath())).apply(requestOptions).into(holder.image);
        // Matching is by exact path string, with a linear search of the picked paths on each bind.
        holder.select.setVisibility(selected.contains(image.getPath()) ? View.VISIBLE : View.GONE);
        // A photo's duration is 0, so only videos show their length. The text is set either way.
        holder.duration.setVisibility(image.getDuration() > 0 ? View.VISIBLE : View.GONE);
        holder.duration.setText(LongToTimeUtils.formatTime(image.getDuration()));
        // The listener is set again on every bind, so a recycled cell reports the entry it shows
        // now.
        holder.itemView.setOnClickListener(v -> listener.onImageClick(image));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image, select;
        final TextView duration;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            select = itemView.findViewById(R.id.item_select);
            duration = itemView.findViewById(R.id.item_duration);
        }
    }
}
