/*
 * Builds each swatch in code as a plain View with an oval GradientDrawable background, so no
 * layout file is needed. The adapter keeps the index of the chosen swatch. A click moves the
 * selection, rebinds the old and new items so their rings repaint, and then tells the listener the
 * new position.
 */
package com.example.doodle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The palette: one round swatch per colour, the chosen one ringed in white.
 */
public class RvColorBtnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Integer> colors;
    private OnRecyclerItemClickListener listener;
    /**
     * Position of the ringed swatch, which is 0, the first colour, until a click changes it.
     */
    private int selected;

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    public RvColorBtnAdapter(Context context, List<Integer> colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Swatches are 30dp squares with a fifth of that, 6dp, as margin on every side.
        int size = Math.round(30 * context.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 5, size / 5, size / 5, size / 5);
        View view = new View(context);
        view.setLayoutParams(params);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(colors.get(position));
        // The ring is 2dp wide, white for the chosen swatch and dark grey for the others.
        swatch.setStroke(Math.round(2 * context.getResources().getDisplayMetrics().density), position == selected ? Color.WHITE : Color.DKGRAY);
        holder.itemView.setBackground(swatch);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no listener set, a click does not even change the selection.
                if (listener == null) return;
                int old = selected;
                // The holder's position is read when the click happens, not the position captured
                // at bind time, so it stays right after items move.
                selected = holder.getAdapterPosition();
                // Rebinding both items turns the old swatch's ring grey and the new one's white.
                notifyItemChanged(old);
                notifyItemChanged(selected);
                listener.onItemClick(v, selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
