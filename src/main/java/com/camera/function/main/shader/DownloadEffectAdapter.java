/*
 * RecyclerView adapter for a strip of downloadable effects keyed by name. Row 0 is a fixed delete
 * tile. A name equal to the text "null" shows a fixed image and cannot be tapped. Every other row
 * loads its thumbnail over the network with Glide. Tapping a normal row marks it selected, rebinds
 * all rows and hands the listener an EffectOnLineItem whose path points into the local
 * online-effect directory. The click handler, clearSelection and setSelectedPosition all change
 * selectedPosition and then refresh every row.
 */
package com.camera.function.main.shader;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.SecretUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.flyu.hardcode.DemoConstants;
import com.camera.function.main.flyu.hardcode.HardCodeData;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.util.NetWorkUtils;
import com.camera.s9.camera.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadEffectAdapter extends RecyclerView.Adapter {
    /**
     * Adapter position of the highlighted row; -1 means none, and row 0 can be selected only
     * through setSelectedPosition.
     */
    public int selectedPosition = -1;
    /**
     * May be null; bindHolder then uses the camera preview activity instance for Glide.
     */
    private Activity activity = null;
    private OnEffectChangeListener changeListener;  // 滤镜改变监听
    private ArrayList<String> effectNames;

    public DownloadEffectAdapter(Activity activity, ArrayList<String> effectNames) {
        this.activity = activity;
        this.effectNames = effectNames;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Inflates without attaching because RecyclerView adds the item view itself; all child views
     * are looked up once here and kept in the holder.
     */
    public EffectHolder createHolder(ViewGroup parent, int viewType) {
        View effectItem;
        effectItem = LayoutInflater.from(activity).inflate(R.layout.online_effect_item_layout,
                parent, false);
        EffectHolder effectHolder = new EffectHolder(effectItem);
        effectHolder.thumbImage = effectItem.findViewById(R.id.effect_thumb_image);
        effectHolder.rootView = effectItem.findViewById(R.id.effect_root);
        effectHolder.imagePanel = effectItem.findViewById(R.id.effect_img_panel);
        effectHolder.downloadIcon = effectItem.findViewById(R.id.download_icon);
        effectHolder.progressBar = effectItem.findViewById(R.id.progress_bar);
        effectHolder.downloadProgress = effectItem.findViewById(R.id.download_progress);
        effectHolder.redPoint = effectItem.findViewById(R.id.red_point);
        effectHolder.primeVideo = effectItem.findViewById(R.id.prime_video);
        return effectHolder;
    }

    @Override
    public int getItemCount() {
        return effectNames.size();
    }

    public void bindHolder(EffectHolder viewholder, final int position) {
        if (activity == null) {
            // Glide.with needs a context for the request, so a null activity is replaced before
            // loading.
            activity = CameraPreviewActivity.getInstance();
        }
        if (position == 0) {
            viewholder.thumbImage.setImageResource(R.drawable.ic_sticker_tab_delete);
        } else {
            // Compares against the literal text "null", not a null reference.
            if(effectNames.get(position).equals("null")) {
                viewholder.thumbImage.setImageResource(R.drawable.sticker_world_cup_9);
            }else {
                // The base address comes from SecretUtils.decrypt and differs by
                // NetWorkUtils.isCDN; the image address is the base, a separator, the effect name
                // and ".png".
                final boolean isCDN = NetWorkUtils.isCDN;
                try {
                    if (isCDN) {
                        // Caches both source and transformed images on disk, shows ic_smile while
                        // loading and on failure, and first loads a thumbnail at 20% size.
                        Glide.with(activity)
                                .load(SecretUtils.decrypt("Exc3NIEOw7r76afAIELGp9uzRl/hcgBFp/kBD7aTgbJrCHYk2VFGtUOlwUtkQ7mUxiPZjIqOGSCtDfNcIr4QMJ==") + File.separator
                                        + effectNames.get(position) + ".png")
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .dontAnimate()
                                .placeholder(R.drawable.ic_smile)
                                .error(R.drawable.ic_smile)
                                .thumbnail(0.2f)
                                .into(viewholder.thumbImage);
                    } else {
                        Glide.with(activity)
                                .load(SecretUtils.decrypt("g4nnYkYjsNws1rABvRWBUh/U0XgJbYRTDiImPgw7rJXLNGuJXKPKPermVf6W8XfYAgkVI8qbxLc=") + File.separator
                                        + effectNames.get(position) + ".png")
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .dontAnimate()
                                .placeholder(R.drawable.ic_smile)
                                .error(R.drawable.ic_smile)
                                .thumbnail(0.2f)
                                .into(viewholder.thumbImage);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        if (position == selectedPosition) {
            viewholder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            viewholder.imagePanel.setBackgroundResource(0);
        }
        // Holders are reused across rows, so these indicators are hidden on every bind rather than
        // left as the previous row set them.
        viewholder.progressBar.setVisibility(View.GONE);
        viewholder.progressBar.stop();
        viewholder.downloadIcon.setVisibility(View.GONE);
        viewholder.redPoint.setVisibility(View.GONE);

        viewholder.primeVideo.setVisibility(View.GONE);

        if (position == 0) {
            // Row 0 gets an empty listener, so taps on it neither select it nor notify anything.
            viewholder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (!effectNames.get(position).equals("null")) {
            viewholder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time; the full refresh rebinds every
                    // row, so each listener gets its current position again.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    // The local path is the online-effect directory plus the effect name; the name
                    // is passed twice to the item, along with 3 and the type string "effect".
                    String downloadPath = DemoConstants.getOnlineEffectDir() + File.separator + effectNames.get(position);
                    HardCodeData.EffectOnLineItem model = new HardCodeData.EffectOnLineItem(effectNames.get(position), 3, downloadPath, effectNames.get(position), "effect");
                    if (changeListener != null) {
                        changeListener.onEffectChanged(model);
                    }
                }
            });
        } else {
            // Removes any listener a reused holder carried, so a "null" row cannot trigger the
            // previous row's click.
            viewholder.rootView.setOnClickListener(null);
        }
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
        // Resets to -1 and rebinds so no row shows the selected background.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setEffectNames(ArrayList<String> effectNames) {
        this.effectNames = effectNames;
        notifyDataSetChanged();
    }


    class EffectHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout rootView;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeVideo;

        public EffectHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnEffectChangeListener {
        void onEffectChanged(HardCodeData.EffectOnLineItem item);
    }


}
