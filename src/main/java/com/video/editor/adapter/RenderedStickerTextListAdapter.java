/*
 * Lists text strings one per row and outlines the tapped row with a blue border. A tap records the
 * position captured at bind time and rebinds every row. It then reports the position to the
 * listener, if one was set through setItemClickListener. The strings list is used by reference,
 * and no row is selected at first.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.cool.R;

import java.util.ArrayList;
import java.util.List;

public class RenderedStickerTextListAdapter extends RecyclerView.Adapter<RenderedStickerTextListAdapter.RenderedStickerListHolder>{

    private List<String> texts = new ArrayList<>();
    /**
     * -1 matches no row, so no text is outlined until the first tap.
     */
    private int selectedPosition = -1;
    private Context context;
    private OnRenderedStickerTextItemClickListener itemClickListener;


    public RenderedStickerTextListAdapter(Context context, List<String> texts) {
        this.texts = texts;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull final RenderedStickerListHolder holder, final int position) {

            holder.stickerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Rebinding all rows is what removes the border from the previously tapped
                    // row.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (itemClickListener != null){
                        itemClickListener.onItemClick(position);
                    }

                }

            });

        // Both branches set the text and the background, since a recycled TextView keeps whatever
        // the previous row gave it.
        if (selectedPosition == position) {

            holder.stickerText.setText(texts.get(position));
            holder.stickerText.setBackgroundResource(R.drawable.iv_blue_border);

        } else {

            holder.stickerText.setText(texts.get(position));
            holder.stickerText.setBackgroundResource(0);

        }

    }


    @Override
    public int getItemCount() {
       return texts.size();
    }

    @NonNull
    @Override
    public RenderedStickerListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Rows are inflated from the constructor's context, which must be non-null.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rendered_stickertext_layout, parent, false);
        return new RenderedStickerListHolder(view);
    }

    public interface OnRenderedStickerTextItemClickListener{
        void onItemClick(int position);
    }

    static class RenderedStickerListHolder extends RecyclerView.ViewHolder {

        TextView stickerText;

        public RenderedStickerListHolder(View itemView) {
            super(itemView);
            stickerText = itemView.findViewById(R.id.tv_rendered_stickertext);
        }
    }

    public void setItemClickListener(OnRenderedStickerTextItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
