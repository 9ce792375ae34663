/*
 * Shows a strip of template images in which one can be marked selected. imagePaths drives both the
 * item count and the Glide loads. selectedPosition starts at -1, so nothing is highlighted, and it
 * decides which row gets the selection background. A tap sets the selection, rebinds every row and
 * then tells the listener; setSelectedPosition sets it without a tap.
 */
package com.video.editor.themetemplate;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.blankj.utilcode.util.ConvertUtils;
import com.video.editor.cool.R;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;

public class ThemeTemplateImageDetailAdapter extends RecyclerView.Adapter<ThemeTemplateImageDetailAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<TemplateConfig> templateConfigs = new ArrayList<>();

    private RequestOptions requestOptions = new RequestOptions();

    /**
     * -1 matches no adapter position, so no row is highlighted until a tap or setSelectedPosition.
     */
    private int selectedPosition = -1;

    private OnItemClickEvent itemClickListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public ImageView icon;

        ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.template_item);
            icon = view.findViewById(R.id.template_icon);
        }
    }

    public interface OnItemClickEvent {
        public void onItemClick(int position);
    }

    public ThemeTemplateImageDetailAdapter(Activity activity) {
        this.activity = activity;
        // Only 4dp rounded corners are applied, with no crop. The memory cache is skipped, disk
        // caching is full, and the default drawable serves as both placeholder and error image.
        requestOptions
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new RoundedCorners(ConvertUtils.dp2px(4)))
                .placeholder(R.drawable.ic_themetemplate_thumb_default)
                .error(R.drawable.ic_themetemplate_thumb_default);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeTemplateImageDetailAdapter.ViewHolder holder, final int position) {

        // Any exception in the bind, such as a position past the end of imagePaths, is caught and
        // ends it early.
        try {

            RequestManager requestManager = Glide.with(activity);
            requestManager.applyDefaultRequestOptions(requestOptions);
            requestManager.load(imagePaths.get(position)).into(holder.icon);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection is stored and the whole list rebound before the listener runs,
                    // so every visible row repaints its background from the new value.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            // Recycled holders carry the previous row's background, so the else branch clears it
            // with resource 0.
            if(selectedPosition == position) {
                holder.root.setBackgroundResource(R.drawable.template_item_select);
            }else {
                holder.root.setBackgroundResource(0);
            }

        }catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public ThemeTemplateImageDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.themetemplate_image_detail_item, viewGroup, false);
        ThemeTemplateImageDetailAdapter.ViewHolder vh = new ThemeTemplateImageDetailAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    public void updateImagePaths(ArrayList<String> imagePaths) {

    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the count and images
     * update on the next refresh.
     */
    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setOnItemClickListener(OnItemClickEvent itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rebinds all rows at once; -1 or any position outside the list leaves no row highlighted.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }
}
