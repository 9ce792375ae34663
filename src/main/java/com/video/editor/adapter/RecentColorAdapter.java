/*
 * Shows a "+" cell at position 0 and one swatch per colour string after it, so position i shows
 * colors.get(i - 1), parsed with Color.parseColor. Tapping the "+" reports position 0 to the
 * listener. Tapping a swatch makes it the selected cell, redraws every cell so the highlight
 * moves, and reports the parsed colour int. The list is kept by reference, so a caller that
 * changes it must call a notify method itself.
 */
package com.video.editor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.cool.R;
import com.video.editor.view.XCRoundRectImageView;

import java.util.ArrayList;

/** The "+" that opens the colour picker, then the recent colours (the list, newest first) as swatches. */
public class RecentColorAdapter extends RecyclerView.Adapter<RecentColorAdapter.Holder> {
    /**
     * Caller's list, not copied; every entry must be text Color.parseColor accepts, or binding
     * that cell throws.
     */
    private final ArrayList<String> colors;
    private OnItemClickListner listener;
    /**
     * Adapter position of the highlighted cell, counting the "+", so colors.get(0) is position 1;
     * -1 highlights nothing.
     */
    private int selectedPosition = -1;

    public interface OnItemClickListner {
        /** The "+" (position 0) was tapped. */
        void onItemClick(int position);

        /** A recent colour was tapped. */
        void onColorItemClick(int color);
    }

    public RecentColorAdapter(ArrayList<String> colors) {
        this.colors = colors;
    }

    public void setOnItemClickListener(OnItemClickListner listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        // One extra cell for the "+", so an empty list still shows it.
        return colors.size() + 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        boolean add = position == 0;
        holder.add.setVisibility(add ? View.VISIBLE : View.GONE);
        // e.g. position 3 shows colors.get(2); the "+" cell gets a dark grey fill behind its icon.
        holder.color.setColor(add ? Color.DKGRAY : Color.parseColor(colors.get(position - 1)));
        holder.color.setRadius(8f);
        // Resource 0 clears the background, so a recycled cell does not keep an old highlight.
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.background_color_select : 0);
        holder.itemView.setOnClickListener(v -> {
            // Read at click time instead of using the bound position, since items may have moved;
            // a negative value means the holder is no longer bound.
            int at = holder.getAdapterPosition();
            if (listener == null || at < 0) {
                return;
            }
            if (at == 0) {
                listener.onItemClick(at);
            } else {
                selectedPosition = at;
                // The whole list is redrawn because the previously highlighted cell must lose its
                // background too.
                notifyDataSetChanged();
                listener.onColorItemClick(Color.parseColor(colors.get(at - 1)));
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final XCRoundRectImageView color;
        final View add;

        Holder(View itemView) {
            super(itemView);
            color = itemView.findViewById(R.id.icon);
            add = itemView.findViewById(R.id.recent_color_add);
        }
    }
}
