/*
 * Offers a row of preset text styles. Each style is shown by an icon and defined by a fill colour
 * and a stroke colour, kept in parallel arrays. A tap, when a listener is set, sends the position
 * and both parsed colours together, then moves selectedPosition and rebinds every row so the
 * highlight view follows. Index 0 is the 'none' style, whose fill and stroke are both white.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.cool.R;

public class TextStyleAdapter extends RecyclerView.Adapter<TextStyleAdapter.ColorHolder> {




    /**
     * fillColors, strokeColors and styleIcons are read with the same index, so all three must keep
     * the same length and order. The item count comes from styleIcons, so each colour array needs
     * at least as many entries.
     */
    private String[] fillColors = new String[]{
            "ffffff",  "ffffff", "000000", "ffe00b", "ffffff", "bbdcf6", "ffd6e6", "c5f7f8", "cacf43", "8ebfce",
            "ffffff",  "a83b22", "f8f1c6", "f9dac5", "c5f8c7", "ffa423", "1d60bc"
    };

    /**
     * Stroke for style i, e.g. style 1 pairs a white fill with a black stroke ("ffffff" and
     * "000000").
     */
    private String[] strokeColors = new String[]{
            "ffffff", "000000", "ffffff", "000000", "ed756b", "000000", "de477b", "428be5", "39512f", "43415b",
            "ff576e",  "ffffff", "000000", "8d4751", "6b47de", "666cee", "ffffff"
    };

    /**
     * The icon order defines the style order, and the first entry is the unstyled choice.
     */
    private int[] styleIcons = new int[]{
            R.drawable.ic_text_style_none,
            R.drawable.ic_text_style_1,
            R.drawable.ic_text_style_2,
            R.drawable.ic_text_style_3,
            R.drawable.ic_text_style_4,
            R.drawable.ic_text_style_5,
            R.drawable.ic_text_style_6,
            R.drawable.ic_text_style_7,
            R.drawable.ic_text_style_8,
            R.drawable.ic_text_style_9,
            R.drawable.ic_text_style_10,
            R.drawable.ic_text_style_11,
            R.drawable.ic_text_style_12,
            R.drawable.ic_text_style_13,
            R.drawable.ic_text_style_14,
            R.drawable.ic_text_style_15,
            R.drawable.ic_text_style_16
    };

    /**
     * -1 means no style is highlighted.
     */
    private int selectedPosition = -1;

    private OnTextStyleItemClickListener listener;
    private Context context;

    public void setListener(OnTextStyleItemClickListener listener) {

        this.listener = listener;
    }

    public interface OnTextStyleItemClickListener {
        /**
         * Both colours arrive as opaque ARGB ints, e.g. position 3 gives fill 0xFFFFE00B and
         * stroke 0xFF000000.
         */
        void onStyleSelected(int position, int fillColor, int strokeColor);
    }

    public TextStyleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return styleIcons.length;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.adapter_text_style_item_layout, parent, false);

        return new ColorHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ColorHolder holder, final int position) {

        holder.styleImage.setImageResource(styleIcons[position]);


        holder.styleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a listener the tap changes nothing, not even the highlight.
                if (listener != null) {
                    listener.onStyleSelected(position, Color.parseColor("#" + fillColors[position]),
                            Color.parseColor("#" + strokeColors[position]));
                    selectedPosition = position;
                    // A full rebind moves the highlight from the previous style to the tapped one.
                    notifyDataSetChanged();
                }
            }
        });

        // Only selectView differs between selected and unselected, while the outer layout gets the
        // same drawable in both branches. Both branches run so a recycled row loses a stale
        // highlight.
        if (selectedPosition == position) {
            holder.layout.setBackgroundResource(R.drawable.shape_text_bold_unselected);
            holder.selectView.setBackgroundResource(R.drawable.bg_item_text_style_select);
        } else {
            holder.layout.setBackgroundResource(R.drawable.shape_text_bold_unselected);
            holder.selectView.setBackgroundResource(0);
        }
    }

    /**
     * Caches the item frame, the style icon and the overlay view that shows the selection.
     */
    static class ColorHolder extends RecyclerView.ViewHolder {

        FrameLayout layout;
        ImageView styleImage;
        View selectView;

        public ColorHolder(View itemView) {

            super(itemView);
            layout = (FrameLayout) itemView.findViewById(R.id.style_layout);
            styleImage = (ImageView) itemView.findViewById(R.id.style_item);
            selectView = (View) itemView.findViewById(R.id.style_item_select);

        }
    }
}
