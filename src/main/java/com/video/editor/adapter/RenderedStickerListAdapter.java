/*
 * Shows a list of sticker bitmaps and marks the selected one with a blue border. A tap stores the
 * row's position and rebinds all rows so only that row keeps the border. It then passes the
 * position to the optional click listener. The bitmap list is held by reference from the
 * constructor, and nothing is selected until the first tap.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.cool.R;

import java.util.ArrayList;
import java.util.List;

public class RenderedStickerListAdapter extends RecyclerView.Adapter<RenderedStickerListAdapter.RenderedStickerListHolder>{

    private List<Bitmap> stickers = new ArrayList<>();
    /**
     * -1 matches no row, so no border is drawn at first.
     */
    private int selectedPosition = -1;
    private Context context;
    private OnRenderedStickerItemClickListener itemClickListener;


    public RenderedStickerListAdapter(Context context, List<Bitmap> stickers) {
        this.stickers = stickers;
        this.context = context;
    }

    public void setOnItemClickListener(OnRenderedStickerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final RenderedStickerListHolder holder, final int position) {

        holder.stickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the position captured when the row was bound; notifyDataSetChanged redraws
                // every row, which clears the previous border.
                selectedPosition = position;
                notifyDataSetChanged();
                // The listener is optional, so taps still move the selection when none is set.
                if (itemClickListener != null){
                    itemClickListener.onItemClick(position);
                }

            }

        });

        if (selectedPosition == position) {

            holder.stickerImage.setImageBitmap(stickers.get(position));
            holder.stickerImage.setBackgroundResource(R.drawable.iv_blue_border);

        } else {

            // Clearing the background is needed because a recycled holder may still carry the
            // border from another row.
            holder.stickerImage.setBackgroundResource(0);
            holder.stickerImage.setImageBitmap(stickers.get(position));

        }

    }


    @Override
    public int getItemCount() {
       return stickers.size();
    }

    @NonNull
    @Override
    public RenderedStickerListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflates with the context passed to the constructor rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rendered_sticker, parent, false);
        return new RenderedStickerListHolder(view);
    }

    public interface OnRenderedStickerItemClickListener{
        void onItemClick(int position);
    }

    static class RenderedStickerListHolder extends RecyclerView.ViewHolder {

        ImageView stickerImage;

        public RenderedStickerListHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.iv_rendered_sticker);
        }
    }


}
