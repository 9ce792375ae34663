/*
 * Feeds a RecyclerView of template thumbnails, each with an image loaded by Glide, a title and an
 * optional mark. The caller fills three parallel lists (titles, image paths and TemplateConfig
 * objects) through the setters. The item count comes from titles alone, so the other two lists
 * need at least as many entries. Each bound row sizes its thumbnail frame from the config's width
 * and height codes, loads the image with shared Glide options and reports taps by position to the
 * registered listener.
 */
package com.video.editor.themetemplate;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.video.editor.cool.R;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;

public class ThemeTemplateImageAdapter extends RecyclerView.Adapter<ThemeTemplateImageAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<TemplateConfig> templateConfigs = new ArrayList<>();

    /**
     * Built once in the constructor and applied as the default for every Glide load in
     * onBindViewHolder.
     */
    private RequestOptions requestOptions = new RequestOptions();

    private OnItemClickEvent itemClickListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public FrameLayout iconLayout;
        public ImageView icon;
        public TextView title;
        public ImageView mark;

        ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.template_item);
            iconLayout = view.findViewById(R.id.template_icon_layout);
            icon = view.findViewById(R.id.template_icon);
            title = view.findViewById(R.id.template_title);
            mark = view.findViewById(R.id.template_mark);
        }
    }

    public interface OnItemClickEvent {
        public void onItemClick(int position);
    }

    public ThemeTemplateImageAdapter(Activity activity) {
        this.activity = activity;
        // Images are centre-cropped before 8dp corners are rounded, so the rounding follows the
        // cropped frame. The memory cache is skipped while disk caching keeps everything, and the
        // default drawable shows while loading and on failure.
        requestOptions
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CenterCrop(), new RoundedCorners(ConvertUtils.dp2px(8)))
                .placeholder(R.drawable.ic_themetemplate_thumb_default)
                .error(R.drawable.ic_themetemplate_thumb_default);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Any exception in the steps below, for instance a config or path list shorter than
        // titles, is caught and ends the bind early.
        try {

            // Codes 0 and 0 select a half-screen column: each cell is (screen width - 32dp) / 2
            // wide and 16/9 times as tall. On a 1080px screen at 3x density, that is (1080 - 96) /
            // 2 = 492 wide and round(874.67) = 875 tall.
            if(templateConfigs.get(position).getWidth() == 0 && templateConfigs.get(position).getHeight() == 0) { //16:9
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iconLayout.getLayoutParams();
                layoutParams.width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32f)) / 2;
                layoutParams.height = Math.round(layoutParams.width * (16f / 9));
                holder.iconLayout.setLayoutParams(layoutParams);

                holder.mark.setVisibility(View.GONE);
            }else if(templateConfigs.get(position).getWidth() == 1 && templateConfigs.get(position).getHeight() == 1) { //16:9(大图)
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iconLayout.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(16f);
                layoutParams.height = Math.round(layoutParams.width / 16f * 9);
                holder.iconLayout.setLayoutParams(layoutParams);

                holder.mark.setVisibility(View.VISIBLE);
            }else if(templateConfigs.get(position).getWidth() == 2 && templateConfigs.get(position).getHeight() == 2) { //1:1
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iconLayout.getLayoutParams();
                layoutParams.width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32f)) / 2;
                layoutParams.height = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32f)) / 2;
                holder.iconLayout.setLayoutParams(layoutParams);

                holder.mark.setVisibility(View.GONE);
            }else { //其他
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iconLayout.getLayoutParams();
                layoutParams.width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32f)) / 2;
                layoutParams.height = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32f)) / 2;
                holder.iconLayout.setLayoutParams(layoutParams);

                holder.mark.setVisibility(View.GONE);
            }

            // Glide.with ties the load to the activity's lifecycle. The defaults are applied
            // before load, so the placeholder, transforms and caching hold for this request.
            RequestManager requestManager = Glide.with(activity);
            requestManager.applyDefaultRequestOptions(requestOptions);
            requestManager.load(imagePaths.get(position)).into(holder.icon);
            holder.title.setText(titles.get(position));

            // The listener captures the position passed to this bind and forwards it when the row
            // is tapped; with no listener registered, the tap does nothing.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

        }catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public ThemeTemplateImageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.themetemplate_image_item, viewGroup, false);
        ThemeTemplateImageAdapter.ViewHolder vh = new ThemeTemplateImageAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    /**
     * The setters replace list references without notifying the adapter, so a notify call is
     * needed before the RecyclerView shows the change.
     */
    public void setTemplateConfigs(ArrayList<TemplateConfig> templateConfigs) {
        this.templateConfigs = templateConfigs;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    public void setOnItemClickListener(OnItemClickEvent itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }
}
