/*
 * Feeds a ViewPager with one PhotoView per image, all created up front in the constructor so each
 * page reuses the same view object. Each page loads its image file through Glide and sends taps to
 * an optional click listener.
 */
package com.lanbetec.imageselector.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanbetec.imageselector.entry.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图浏览界面图片ViewPager
 */
public class ImagePagerAdapter extends PagerAdapter {
    List<Image> images;
    private Context context;
    private RequestOptions requestOptions;
    private List<PhotoView> photoViews;

    /**
     * The photoViews list gets one entry per image at construction time, and getCount reads its
     * size, so the page count stays at the construction-time size of images.
     */
    public ImagePagerAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
        this.requestOptions = new RequestOptions();
        this.photoViews = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            photoViews.add(new PhotoView(context));
        }
    }

    @Override
    public int getCount() {
        return photoViews == null ? 0 : photoViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the cached view for this position rather than casting object, which works
        // because instantiateItem returns that same view.
        container.removeView(photoViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = photoViews.get(position);
        final Image image = images.get(position);
        container.addView(photoView);
        try {
            // Any exception from starting the load is caught, so the page stays attached to the
            // container even if the load call throws.
            Glide.with(context)
                    .applyDefaultRequestOptions(requestOptions)
                    .load(new File(image.getPath()))
                    .into(photoView);
        } catch (Exception e) {
        }
        // Taps report the page position and its Image only when a listener is present.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, image);
                }
            }
        });


        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the PhotoView itself, so identity comparison is enough.
        return view == object;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Image image);
    }

    private OnItemClickListener onItemClickListener;
}
