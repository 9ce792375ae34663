/*
 * Shows a fixed palette of color swatches in a RecyclerView, one per hex string in colors, each
 * inflated from the shared color item layout. Binding paints the swatch and attaches a click
 * handler. If a listener is registered, that handler logs an analytics event with the position,
 * reports the parsed color, stores the position and asks the list to rebind. selectItem sets the
 * stored position from outside without requesting a rebind.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.camera.function.main.util.MobClickUtil;
import com.video.editor.cool.R;

public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.ColorHolder> {
    /**
     * Six-digit hex strings without a leading '#', which the adapter prepends before parsing, so
     * an entry in any other form makes Color.parseColor throw during binding. The array length is
     * the item count.
     */
    protected String[] colors = {"ffffff", "000000", "ff7a78", "ff4948", "ff0000", "d61011", "ac0f0f", "ff9d78", "ff7248",
            "fe6100", "e56a00", "d44c0b", "ff78ad", "ff489a", "ff0094", "ed0260", "cc1060", "ffea78", "ffdd6c",
            "ffee00", "ead921", "ace77d", "88ff6c", "23ff00", "92ff16", "3cc747", "5ff8fb", "2ce6fc", "03ffe6",
            "86f3e0", "02add7", "6aa4f9", "7387ff", "001dff", "3664fb", "432efa", "9e70f7", "b773ff", "8900fa",
            "ce14ff", "ffe3ef", "e6d3d7", "e4c5cf", "ffcbdf", "ffa3c3", "ffe3e2", "e7d5d1", "f6b8b4", "ffa7a3",
            "ffe9da", "faead3", "e0b79e", "ecae93", "ffcca2", "fffee4", "e0dec5", "e5e1a4", "ead984", "f9ffa3",
            "e3ffda", "c9d4c0", "a5ccae", "92d29f", "bdffa2", "e0fdff", "bfd7d7", "aad1d1", "80dbd8", "a9f8ff",
            "e6e9ff", "c1c5d5", "b1bed5", "99afe3", "a9d5ff", "f3e3ff", "d4c0d4", "b49ccc", "bd99e3", "cea9ff",
            "bd605f", "a53d3c", "7f2c2c", "682f2e", "690b0b", "c07453", "a45e3c", "8b523f", "5f361f", "4c2512",
            "bd607e", "a53d71", "7f2b61", "672047", "690b4e", "e9d52f", "9d9137", "645125", "3e2f14", "61b253",
            "558f34", "256e21", "21552c", "21381a", "48a6b2", "349089", "2d6877", "225352", "133947", "4961ad",
            "2a5989", "3b4f77", "0a1866", "000a49", "a56ccd", "743998", "673273", "542086", "440071", "ececec",
            "959595", "484848"};

    /**
     * Used both to inflate item views and as the context for analytics events.
     */
    private Context context;
    private OnColorItemClickListener colorItemClickListener;
    /**
     * Starts at 0 and is overwritten on each handled click and by selectItem.
     */
    private int selectedPosition;

    public BackgroundColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        // For example, position 4 holds "ff0000", which becomes "#ff0000" and parses to the opaque
        // ARGB int 0xFFFF0000.
        holder.colorView.setBackgroundColor(Color.parseColor("#" + colors[position]));
        // A fresh listener is attached on every bind and replaces the one left from the holder's
        // previous position, so a recycled view always reports the position it currently shows.
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, a tap does nothing at all: no event, no stored
                // position, no rebind.
                if (colorItemClickListener != null) {
                    MobClickUtil.onEvent(context, "edit_click_background_para",String.valueOf(position));
                    colorItemClickListener.onColorSelected(Color.parseColor("#" + colors[position]));
                    selectedPosition = position;
                    // Rebinds every item after the stored position changes.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_color_item_layout, parent, false);
        return new ColorHolder(view);
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        ImageView colorView;

        public ColorHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_item);
        }
    }

    /**
     * Only stores the position; unlike a click, it does not call notifyDataSetChanged, so nothing
     * is rebound here.
     */
    public void selectItem(int position) {
        selectedPosition = position;
    }

    public void setOnColorItemClickListener(OnColorItemClickListener listener) {
        this.colorItemClickListener = listener;
    }

    /**
     * Receives the tapped swatch as an ARGB int parsed from the palette string.
     */
    public interface OnColorItemClickListener {
        void onColorSelected(int color);
    }

}
