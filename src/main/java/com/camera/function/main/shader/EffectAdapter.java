/*
 * RecyclerView adapter for locally available effects, showing a bitmap thumbnail for each
 * EffectItem and a highlight on the selected row. Tapping a row stores its position in
 * selectedPosition and rebinds all rows so only that row keeps the highlight. It then passes the
 * item to the listener if one is set.
 */
package com.camera.function.main.shader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.camera.function.main.flyu.hardcode.HardCodeData;
import com.camera.function.main.util.EffectUtils;
import com.camera.s9.camera.R;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter {
    /**
     * -1 means no row is highlighted; clearSelection sets it back to -1.
     */
    public int selectedPosition = -1;
    private OnEffectChangeListener changeListener;  // 滤镜改变监听
    private Context context;
    private List<HardCodeData.EffectItem> effectItems;

    public EffectAdapter(Context context, List<HardCodeData.EffectItem> effectItems) {
        this.effectItems = effectItems;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Inflates without attaching since RecyclerView adds the view itself; child views are looked
     * up once and stored in the holder.
     */
    public EffectHolder createHolder(ViewGroup parent, int viewType) {
        View effectItem;
        effectItem = LayoutInflater.from(context).inflate(R.layout.effect_item_layout,
                parent, false);
        EffectHolder effectHolder = new EffectHolder(effectItem);
        effectHolder.thumbImage = effectItem.findViewById(R.id.effect_thumb_image);
        effectHolder.rootView = effectItem.findViewById(R.id.effect_root);
        effectHolder.imagePanel = effectItem.findViewById(R.id.effect_img_panel);
        return effectHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound and bindHolder never reads from it.
        if (effectItems == null) {
            return 0;
        }
        return effectItems.size();
    }

    public void bindHolder(EffectHolder viewholder, final int position) {
        // The thumbnail bitmap is fetched from EffectUtils for this item during each bind.
        viewholder.thumbImage.setImageBitmap(EffectUtils.getEffectThumb(context, effectItems.get(position)));
        // Holders are reused, so the background is set in both branches; 0 removes a highlight
        // left by another row.
        if (position == selectedPosition) {
            viewholder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            viewholder.imagePanel.setBackgroundResource(0);
        }
        viewholder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind; the full refresh that follows rebinds every
                // row, so listeners and highlights match the new selection.
                selectedPosition = position;
                notifyDataSetChanged();
                if (changeListener != null) {
                    changeListener.onEffectChanged(effectItems.get(position));
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((EffectHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setOnEffectChangeListener(OnEffectChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    // 清除选中 放大状态
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    class EffectHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        FrameLayout rootView;
        FrameLayout imagePanel;

        public EffectHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnEffectChangeListener {
        void onEffectChanged(HardCodeData.EffectItem effectItem);
    }


}
