/*
 * Turns theme template titles and thumbnail URLs into grid cells and reports taps back by position
 * through OnItemClickEvent. The owner supplies the lists by reference through setTitles and
 * setImageUrls and must call notifyDataSetChanged after changing them. Both lists must be the same
 * length, because getItemCount counts titles while bindItem also indexes imageUrls.
 */
package com.video.editor.themetemplate;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.video.editor.cool.R;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;

public class ThemeTemplateItemAdapter extends RecyclerView.Adapter {
    private OnItemClickEvent listener;
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();
    private Activity activity;
    /**
     * Built once in the constructor and applied to every load: every version is cached on disk,
     * the image is center-cropped and then given 4dp rounded corners, and the same default
     * thumbnail is used as placeholder and error image.
     */
    private RequestOptions requestOptions = new RequestOptions();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ThemeTemplateItemAdapter.ViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public ThemeTemplateItemAdapter(final Activity activity){
        this.activity = activity;
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CenterCrop(), new RoundedCorners(ConvertUtils.dp2px(4))).placeholder(R.drawable.ic_themetemplate_thumb_default).error(R.drawable.ic_themetemplate_thumb_default);
    }

    /**
     * Keeps the caller's list object itself, not a copy, so the caller's later in-place changes
     * show up here.
     */
    public void setTitles(final ArrayList<String> titles){
        this.titles = titles;
    }

    public void setImageUrls(final ArrayList<String> imageUrls){
        this.imageUrls = imageUrls;
    }

    public ThemeTemplateItemAdapter.ViewHolder createItemView(final ViewGroup parent, final int position){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.themetemplate_list_item, parent, false);
        return new ThemeTemplateItemAdapter.ViewHolder(view);
    }

    /**
     * The click listener captures the position at bind time. It stays correct only while data
     * changes go through notifyDataSetChanged, which rebinds every visible item.
     */
    public void bindItem(final ThemeTemplateItemAdapter.ViewHolder viewHolder, final int position){
        Glide.with(activity).applyDefaultRequestOptions(requestOptions).load(imageUrls.get(position)).into(viewHolder.thumbnail);
        viewHolder.titleView.setText(titles.get(position));
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The item count follows titles alone, so imageUrls needs at least as many entries.
        return titles.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickEvent listener){
        this.listener = listener;
    }

    public interface OnItemClickEvent{
        void onItemClick(int position);
    }

    /**
     * Each thumbnail is sized once when its holder is created, from the screen width, so all cells
     * in the two-column grid share one width.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;
        public ImageView thumbnail;
        public TextView titleView;

        ViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(com.video.editor.R.id.template_item);
            thumbnail = (ImageView) view.findViewById(com.video.editor.R.id.template_icon);
            titleView = (TextView) view.findViewById(com.video.editor.R.id.template_title);

            // Two columns with 48dp of total horizontal padding; 16:9 portrait thumbnails
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbnail.getLayoutParams();
            // On a 1080 px wide screen at density 3, 48dp is 144 px, giving a width of (1080 -
            // 144) / 2 = 468 px and a height of round(468 * 16 / 9) = 832 px.
            layoutParams.width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(48.0F)) / 2;
            layoutParams.height = Math.round(layoutParams.width * (16f/9));
            thumbnail.setLayoutParams(layoutParams);
        }
    }
}
