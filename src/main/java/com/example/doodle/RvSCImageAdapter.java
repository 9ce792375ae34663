/*
 * Shows each drawable resource in the list as a padded ImageView built in code, and tracks which
 * one is chosen. A click stores the holder's current position and rebinds the previous and new
 * items so their backgrounds swap. It then passes the position to the listener.
 */
package com.example.doodle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The image brushes: one thumbnail per brush, the chosen one on a light background.
 */
public class RvSCImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Integer> images;
    private OnRecyclerItemClickListener listener;
    /**
     * Index of the highlighted brush, which is the first one until a click changes it.
     */
    private int selected;

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    public RvSCImageAdapter(Context context, List<Integer> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are 44dp squares with an eighth of that, 5.5dp, as padding around the image.
        int size = Math.round(44 * context.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(images.get(position));
        // The chosen cell gets a translucent white background, and the other cells are transparent
        // (0).
        holder.itemView.setBackgroundColor(position == selected ? 0x55ffffff : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no listener set, a click changes nothing.
                if (listener == null) return;
                int old = selected;
                selected = holder.getAdapterPosition();
                // Both rebinds are needed so the old cell loses its highlight while the new one
                // gains it.
                notifyItemChanged(old);
                notifyItemChanged(selected);
                listener.onItemClick(v, selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
