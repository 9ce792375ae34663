/*
 * RecyclerView adapter that shows the bubble sticker images from the app's assets, one image per
 * item, and marks one item as selected. Each bind decodes the item's image on the calling thread.
 * A tap records the position, logs an analytics event with the asset path, decodes the image again
 * and hands that bitmap to the listener. It then rebinds all items so only the tapped one shows
 * its marker. currentStickers sets both the item count and which paths are loaded, and
 * selectedPosition is shared between binding and click handling.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.camera.function.main.util.MobClickUtil;
import com.video.editor.cool.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸列表的适配器
 */
public class BubbleTextListAdapter extends RecyclerView.Adapter {

    /**
     * Asset paths relative to the assets root, 19 in all. This array is the first value of
     * currentStickers, so getItemCount starts at 19. It must stay declared above currentStickers
     * because field initializers run in textual order.
     */
    protected String[] bubbleStickerPaths = {
            "sticker/bubble/bubble1.png",
            "sticker/bubble/bubble2.png",
            "sticker/bubble/bubble3.png",
            "sticker/bubble/bubble4.png",
            "sticker/bubble/bubble5.png",
            "sticker/bubble/bubble6.png",
            "sticker/bubble/bubble7.png",
            "sticker/bubble/bubble8.png",
            "sticker/bubble/bubble9.png",
            "sticker/bubble/bubble10.png",
            "sticker/bubble/bubble11.png",
            "sticker/bubble/bubble12.png",
            "sticker/bubble/bubble13.png",
            "sticker/bubble/bubble14.png",
            "sticker/bubble/bubble15.png",
            "sticker/bubble/bubble16.png",
            "sticker/bubble/bubble17.png",
            "sticker/bubble/bubble18.png",
            "sticker/bubble/bubble19.png"
    };
    protected String[] emojiStickerPaths = {
            "sticker/emojis/bubbleone.png",
            "sticker/emojis/2.png.png",
            "sticker/emojis/3.png.png",
            "sticker/emojis/4.png.png",
            "sticker/emojis/5.png.png",
            "sticker/emojis/6.png.png",
            "sticker/emojis/7.png.png",
            "sticker/emojis/8.png.png",
            "sticker/emojis/9.png.png",
            "sticker/emojis/10.png.png",
            "sticker/emojis/11.png.png",
            "sticker/emojis/12.png.png",
            "sticker/emojis/13.png.png",
            "sticker/emojis/14.png.png",
            "sticker/emojis/15.png.png",
            "sticker/emojis/16.png.png",
            "sticker/emojis/17.png.png",
            "sticker/emojis/18.png.png",
            "sticker/emojis/19.png.png",
            "sticker/emojis/20.png.png"
    };

    // 所有贴纸的路径
    private List<String[]> stickerSets = new ArrayList<String[]>();
    // 当前使用的贴纸
    private String[] currentStickers = bubbleStickerPaths;

    private Context context;
    // Item点击监听器
    private OnBubbleTextItemClickListener itemClickListener;

    private String className = this.getClass().getName();

    // 当前选中的Position
    private int selectedPosition = -1;
    // 当前模式
    private int mode = 0;

    /**
     * Only the bubble set is added to stickerSets. The context is kept for every later asset
     * decode and for the analytics call.
     */
    public BubbleTextListAdapter(Context context) {
        this.context = context;
        stickerSets.add(bubbleStickerPaths);
    }

    public BubbleListHolder createBubbleHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
        return new BubbleListHolder(layout);
    }

    public void bindBubbleHolder(final BubbleListHolder holder, final int position) {
        // The asset is decoded on every bind, so scrolling back to an item reads it again. A null
        // bitmap from a failed load leaves the image view empty.
        Bitmap bmp = loadStickerBitmap(this.context, currentStickers[position]);

        holder.stickerImage.setImageBitmap(bmp);
        holder.stickerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is recorded even when no listener is set, so the marker still
                // moves. The analytics event and the second decode happen only when a listener
                // exists.
                selectedPosition = position;
                if (null != itemClickListener) {
                    // 统计
                    MobClickUtil.onEvent(context, "edit_click_sticker_tab_para", currentStickers[position]);
                    // This bitmap is separate from the one shown in the list, so the listener can
                    // keep or recycle it without touching the item view.
                    Bitmap bmp = loadStickerBitmap(context, currentStickers[position]);
                    itemClickListener.onItemClick(bmp);
                }
                // Rebinding every item is what hides the old marker and shows the new one.
                notifyDataSetChanged();
            }
        });

        // 设置选择标记
        if (selectedPosition == position) {
            // With the starting value -1, no item shows the selection marker.
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return currentStickers.length;
    }

    // 用于显示贴纸图标的ViewHolder
    static class BubbleListHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;// @+id/iv_sticker
        ImageView selectImage;// @+id/iv_sticker_select

        public BubbleListHolder(View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(com.video.editor.R.id.iv_sticker);
            selectImage = (ImageView) itemView.findViewById(com.video.editor.R.id.iv_sticker_select);
        }
    }

    public void setItemClickListener(OnBubbleTextItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // Item点击事件的监听器
    public static interface OnBubbleTextItemClickListener {
        void onItemClick(Bitmap bmp);
    }

    /**
     * 设置选中的Position
     *
     * @param selectedPosition 选中的位置
     */
    public void setSelectedPosition(int selectedPosition) {
        // This does not notify the adapter, so the marker moves only when items are next bound.
        this.selectedPosition = selectedPosition;
    }

    /**
     * Uses the same asset decode as the bind step and returns null when the path cannot be opened
     * or decoded.
     */
    public static Bitmap loadStickerBitmap(Context context, String name) {
        AssetManager am = context.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            final InputStream ins = am.open(name);

            bitmap = BitmapFactory.decodeStream(ins);

            ins.close();
        } catch (IOException exp) {
            exp.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds a BubbleListHolder, whatever the
        // view type.
        this.bindBubbleHolder((BubbleListHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createBubbleHolder(parent, viewType);
    }
}
