/*
 * Pages through a list of file paths, showing each one as a zoomable image or as a video frame
 * with a play icon. onBindViewHolder first sets the icon and zoom state from the path's type, then
 * loads the picture. GIFs, smaller images and videos go through Glide, using content Uris on
 * Android Q and up and raw paths below that. Very large still images are instead decoded
 * downsampled by hand. Touches become local broadcasts: "dismiss_share_anima" for taps or for
 * touching a video, and "play_video" for the play icon.
 */
package com.video.editor.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.ConfigUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.blankj.utilcode.util.FileUtils;
import com.video.editor.cool.R;
import com.video.editor.gallery.view.imagezoom.ImageViewTouch;
import com.video.editor.gallery.view.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    private Context context;
    /**
     * Replaced by the constructor and by setPaths. getItemCount reads its size directly, so it
     * must not be null.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Shared Glide settings for videos, smaller images and GIFs up to 50 MB. frame(1000L) asks for
     * the video frame at 1000 microseconds.
     */
    private RequestOptions defaultOptions = new RequestOptions();
    /**
     * Same as defaultOptions plus centerCrop and no crossfade, used only for GIFs over 50 MB.
     */
    private RequestOptions largeFileOptions = new RequestOptions();
    /**
     * Overwritten on every bind, so it holds the path of the most recently bound item, not the
     * path of any particular holder.
     */
    private String currentPath;


    public CardAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        defaultOptions.frame(1000L)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        largeFileOptions.frame(1000L)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .dontAnimate();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageViewTouch image;
        public ImageView videoIcon;

        /**
         * Sets the zoom view's display and scale type once per holder, so each bind only toggles
         * scaling and the icon.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageViewTouch) itemView.findViewById(R.id.imageView);
            image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            image.setScaleType(ImageView.ScaleType.CENTER);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            currentPath = paths.get(position);
            if (currentPath == null)
                return;
            // Final copy for the listeners below, which run later, after currentPath may already
            // belong to another item.
            final String boundPath = currentPath;
            // Only paths accepted by isNormalEditVideo get the play icon and lose zoom. Images and
            // any other files hide the icon and stay zoomable.
            if (SaveBitmapUtils.isImage(currentPath)) {
                holder.videoIcon.setVisibility(View.GONE);
                holder.videoIcon.setBackgroundResource(0);
                holder.image.setScaleEnabled(true);
            } else if (SaveBitmapUtils.isNormalEditVideo(currentPath)) {
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.videoIcon.setBackgroundResource(R.drawable.video_icon);
                holder.image.setScaleEnabled(false);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
                holder.videoIcon.setBackgroundResource(0);
                holder.image.setScaleEnabled(true);
            }
            try {
                if (SaveBitmapUtils.isImage(currentPath)) {
                    if (SaveBitmapUtils.isGif(currentPath)) {
                        // Whole megabytes by integer division: a 60 MB file gives 60 and takes
                        // largeFileOptions, while 50.9 MB gives 50 and stays on defaultOptions.
                        long fileSize = FileUtils.getLength(currentPath)/1024L/1024L;
                        if(fileSize > 50L) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                // thumbnail(0.1f) shows a copy at 10% of the request's size while
                                // the full load runs.
                                Glide.with(context).applyDefaultRequestOptions(largeFileOptions).load(SaveBitmapUtils.getImageContentUri(context,currentPath)).thumbnail(0.1f).into(holder.image);
                            }else{
                                Glide.with(context).applyDefaultRequestOptions(largeFileOptions).load(currentPath).thumbnail(0.1f).into(holder.image);
                            }
                        } else {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                Glide.with(context).applyDefaultRequestOptions(defaultOptions).load(SaveBitmapUtils.getImageContentUri(context,currentPath)).thumbnail(0.1f).into(holder.image);
                            }else{
                                Glide.with(context).applyDefaultRequestOptions(defaultOptions).load(currentPath).thumbnail(0.1f).into(holder.image);
                            }
                        }
                    } else {
                        // Cancels any Glide request still attached to this recycled view, so it
                        // cannot later overwrite a bitmap set by hand below.
                        Glide.with(context).clear(holder.image);
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // Bounds-only decode: fills outWidth and outHeight without allocating
                        // pixels, so the size tier can be chosen before the real decode.
                        opt.inJustDecodeBounds=true;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                            SaveBitmapUtils.readBitmapFromPathOptionsByQ(context,currentPath,opt);
                        }else {
                            BitmapFactory.decodeFile(currentPath, opt);
                        }
                        // Very large images are decoded downsampled instead of through Glide.
                        if(opt.outWidth>=3500 && opt.outWidth<5000
                                || opt.outHeight>=3500 && opt.outHeight<5000){
                            // Tiers are checked in order 3500, 5000, 10000, 20000, and the first
                            // one whose range holds either side wins. A 4000x3000 image decodes at
                            // sample 2 to 2000x1500. A 3000x12000 image reaches the third tier and
                            // decodes at 8 to 375x1500. Decoding must be switched back on here or
                            // the second decode again returns only bounds.
                            opt.inJustDecodeBounds = false;
                            opt.inSampleSize = 2;

                            Bitmap bitmap;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                bitmap = SaveBitmapUtils.readBitmapFromPathOptionsByQ(context,currentPath,opt);
                            }else {
                                // Below Q the decoded bitmap is turned by the angle
                                // readPictureDegree reports for the file. The Q branch sets its
                                // helper's result directly with no rotation step here.
                                bitmap = ConfigUtils.rotaingBitmap(ConfigUtils
                                        .readPictureDegree(context, currentPath), BitmapFactory
                                        .decodeFile(currentPath, opt));
                            }
                            holder.image.setImageBitmap(bitmap);
                        }else if (opt.outWidth>=5000 && opt.outWidth<10000
                                || opt.outHeight>=5000 && opt.outHeight<10000){
                            opt.inJustDecodeBounds = false;
                            // Quarter size on each side, e.g. 8000x6000 decodes to 2000x1500.
                            opt.inSampleSize = 4;

                            Bitmap bitmap;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                bitmap = SaveBitmapUtils.readBitmapFromPathOptionsByQ(context,currentPath,opt);
                            }else {
                                bitmap = ConfigUtils.rotaingBitmap(ConfigUtils
                                        .readPictureDegree(context, currentPath), BitmapFactory
                                        .decodeFile(currentPath, opt));
                            }
                            holder.image.setImageBitmap(bitmap);

                        }else if (opt.outWidth>=10000 && opt.outWidth<20000
                                || opt.outHeight>=10000 && opt.outHeight<20000){
                            opt.inJustDecodeBounds = false;
                            // One eighth on each side, e.g. 16000 wide decodes to 2000 wide.
                            opt.inSampleSize = 8;

                            Bitmap bitmap;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                bitmap = SaveBitmapUtils.readBitmapFromPathOptionsByQ(context,currentPath,opt);
                            }else {
                                bitmap = ConfigUtils.rotaingBitmap(ConfigUtils
                                        .readPictureDegree(context, currentPath), BitmapFactory
                                        .decodeFile(currentPath, opt));
                            }
                            holder.image.setImageBitmap(bitmap);
                        }else if (opt.outWidth>=20000 || opt.outHeight>=20000){
                            opt.inJustDecodeBounds = false;
                            // One sixteenth on each side with no upper bound, e.g. 24000 wide
                            // decodes to 1500 wide.
                            opt.inSampleSize = 16;

                            Bitmap bitmap;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                bitmap = SaveBitmapUtils.readBitmapFromPathOptionsByQ(context,currentPath,opt);
                            }else {
                                bitmap = ConfigUtils.rotaingBitmap(ConfigUtils
                                        .readPictureDegree(context, currentPath), BitmapFactory
                                        .decodeFile(currentPath, opt));
                            }
                            holder.image.setImageBitmap(bitmap);
                        }else {
                            // Images under 3500 on both sides fall through to Glide with
                            // defaultOptions.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                Glide.with(context).applyDefaultRequestOptions(defaultOptions).load(SaveBitmapUtils.getImageContentUri(context,currentPath)).thumbnail(0.1f).into(holder.image);
                            }else{
                                Glide.with(context).applyDefaultRequestOptions(defaultOptions).load(currentPath).thumbnail(0.1f).into(holder.image);
                            }
                        }
                    }
                } else {
                    // Everything that is not an image is loaded as a video: on Q through its video
                    // content Uri, and Glide extracts the frame set in defaultOptions.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        Glide.with(context).applyDefaultRequestOptions(defaultOptions).load(SaveBitmapUtils.getVideoContentUri(context,currentPath)).thumbnail(0.1f).into(holder.image);
                    }else{
                        Glide.with(context).applyDefaultRequestOptions(defaultOptions).load(currentPath).thumbnail(0.1f).into(holder.image);
                    }
                }
            } catch (Exception e) {
            }
            // Listeners are attached after the inner try, so an item whose load threw still
            // responds to touches.
            holder.image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Images return false so ImageViewTouch still receives the gesture. For a
                    // normal-edit video the broadcast is sent for every touch event delivered,
                    // such as down, move and up, and returning true consumes each one.
                    if (SaveBitmapUtils.isImage(boundPath)) {
                        return false;
                    } else if (SaveBitmapUtils.isNormalEditVideo(boundPath)) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("dismiss_share_anima"));
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            holder.image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTap() {
                    // The intent carries only its action, no path or position.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("dismiss_share_anima"));
                }
            });
            holder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the tap broadcast, this carries no path; receivers get only the
                    // "play_video" action.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("play_video"));
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // No null check, so the list from the constructor or setPaths must be non-null.
        return paths.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself.
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .gallery_view_card_item, parent, false);
        return new ViewHolder(card);
    }

    /**
     * Only swaps the reference; nothing is rebound until the caller notifies the adapter.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }
}
