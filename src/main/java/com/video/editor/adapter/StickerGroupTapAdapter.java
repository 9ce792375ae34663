/*
 * Shows the sticker group tabs as icons. The selected tab draws its icon from selectedIcons and
 * the others draw from normalIcons. A tap records the position and rebinds all tabs so the icons
 * swap, then passes the position to the listener if one is set.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.cool.R;

public class StickerGroupTapAdapter extends RecyclerView.Adapter<StickerGroupTapAdapter.StickerGroupTapHolder> {

    /**
     * Starts at 0, so the first tab shows its selected icon before any tap.
     */
    private int selectedPosition;
    private Context context;
    private OnStickerGroupTapItemClickListener itemClickListener;

    /**
     * Must hold an icon for every index of normalIcons, since the selected row reads
     * selectedIcons[position].
     */
    protected int[] selectedIcons;

    protected int[] normalIcons;

    @Override
    public int getItemCount() {
        // normalIcons sets the row count, so it must be assigned before the list is shown.
        return normalIcons.length;
    }

    @Override
    public void onBindViewHolder(@NonNull final StickerGroupTapHolder holder, final int position) {

        holder.tabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null){
                    itemClickListener.onItemClick(selectedPosition);
                }
            }
        });


        // Both branches set an icon because a recycled holder keeps the image from its previous
        // row.
        if (selectedPosition == position) {

            holder.tabIcon.setImageResource(selectedIcons[position]);

        } else {

            holder.tabIcon.setImageResource(normalIcons[position]);

        }

    }


    @NonNull
    @Override
    public StickerGroupTapHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // context is taken from the parent before rows are created.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_tap, parent, false);
        return new StickerGroupTapHolder(view);
    }

    public interface OnStickerGroupTapItemClickListener{
        void onItemClick(int position);
    }

    static class StickerGroupTapHolder extends RecyclerView.ViewHolder {

        ImageView tabIcon;

        public StickerGroupTapHolder(View itemView) {
            super(itemView);
            tabIcon = itemView.findViewById(R.id.iv_stickergroup_tap);
        }
    }
}
