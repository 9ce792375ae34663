/*
 * Shows media items in a list grouped under date headers, with video durations, thumbnails and a
 * multi-select mode. loadImages builds a flat list on a background thread: each distinct day
 * becomes a header Image with view type 0, followed by copies of that day's items with view type
 * 1, newest day first. On the main thread it swaps that list in, broadcasts "show_folder_image"
 * and logs the load time. getItemViewType reads each entry's type, so onCreateViewHolder and
 * onBindViewHolder send headers to bindTimeHeader and items to bindImageItem. A long press turns
 * on multiSelectMode and toggles the item; after that plain clicks toggle too, and each change
 * reaches the long-click listener with the new selection count.
 */
package com.image.singleselector.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.SaveBitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import com.image.singleselector.entry.Image;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;

public class ProductionImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Flat list of header and item entries; it stays null until loadImages finishes, and
     * getItemCount treats null as empty.
     */
    private ArrayList<Image> images;
    /**
     * Start and end times of a load, used only to work out the reported load time.
     */
    private long loadStartTime;
    private long loadEndTime;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Pattern "mm:ss" in UTC, so a duration in milliseconds formatted as a Date since the epoch
     * reads as minutes and seconds with no time-zone shift.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Images picked in multi-select mode, in the order they were picked; getSelectedImages returns
     * this same list.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * Within this class, only a long press writes it, and always to true.
     */
    public boolean multiSelectMode;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Adapter indices, header rows included, to draw as selected; supplied from outside and read
     * on each item bind.
     */
    private ArrayList<Integer> selectedPositions;

    @Override
    public int getItemViewType(int position) {
        // 0 marks a date header and any other value an item; onCreateViewHolder relies on this
        // split.
        return images.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // View type 0 gets the header layout, and every other type gets the image layout.
        if (viewType==0) {
            view = inflater.inflate(R.layout.time_header_view, viewGroup, false);
            return new TimeViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.production_adapter_images_item, viewGroup, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (images != null && images.size() > 0) {
            Image image = images.get(i);
            // The branch is chosen by view type; the instanceof checks then guard the cast, and
            // because TimeViewHolder extends ViewHolder, a header holder would also pass the item
            // check.
            if(getItemViewType(i)==0){
                if(viewHolder instanceof TimeViewHolder){
                    bindTimeHeader(image,viewHolder,i);
                }
            }else {
                if(viewHolder instanceof ViewHolder){
                    bindImageItem(image,viewHolder,i);
                }
            }
        }

    }

    /**
     * 绑定时间轴数据
     */
    private void bindTimeHeader(final Image image, @NonNull RecyclerView.ViewHolder viewHolder, int position) {
        TimeViewHolder timeViewHolder = (TimeViewHolder) viewHolder;
        // The ad frame and divider are hidden on every bind, so recycled headers never show them.
        timeViewHolder.adFrameLayout.setVisibility(View.GONE);
        timeViewHolder.divider.setVisibility(View.GONE);
        timeViewHolder.headerText.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf"));
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // The date string comes from buildTimeline as "MMM dd yyyy", so a split on spaces gives
        // month, day and year; the year must be the third part.
        String headerDate = image.getDate();
        if (headerDate != null) {
            String[] headerDates = headerDate.split(" ");
            // A header from the current year drops the year, e.g. month "mar" and day "05" give
            // "Mar 05"; other years show the whole string with its first letter raised.
            if (headerDates[2].equals(String.valueOf(currentYear))) {//如果和当前年份一样显示月日
                timeViewHolder.headerText.setText(capitalize(headerDates[0]) + " " + headerDates[1]);
            } else {//如果和不是当前年份，就全部显示
                timeViewHolder.headerText.setText(capitalize(headerDate));
            }
        }
    }

    /**
     * Raises only an ASCII lowercase first letter: ch0 is its offset from 'a', and subtracting 32
     * maps 'a'..'z' onto 'A'..'Z', e.g. 'm' (109) becomes 'M' (77). Other first characters are
     * kept, and the word must not be empty.
     */
    public String capitalize(String word) {
        char[] chars = word.toCharArray();
        int ch0 = chars[0] - 'a';
        if (ch0 >= 0 && ch0 <= 25) {
            chars[0] = (char) (chars[0] - 32);
        }
        return new String(chars);
    }

    /**
     * 绑定图片数据
     */
    private void bindImageItem(final Image image, @NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        String imagePath = image.getPath();
        if (((ViewHolder) viewHolder).imageView != null && imagePath != null) {
            try {
                // All four chains decode at 200x200 px with center crop and show a 10%-size
                // thumbnail first. They skip the memory cache and keep the transformed result on
                // disk, and they differ only in source (content Uri from Q on, raw path before)
                // and in the error drawable for images or videos.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (SaveBitmapUtils.isImage(imagePath)) {
                        Glide.with(context)
                                .load(SaveBitmapUtils.getImageContentUri(context, imagePath))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .centerCrop()
                                .dontAnimate()
                                .placeholder(R.drawable.placeholder_image)
                                .override(200,200)
                                .error(R.drawable.ic_image_thumb_default)
                                .thumbnail(0.1f)
                                .into(((ViewHolder) viewHolder).imageView);
                    } else {
                        Glide.with(context)
                                .load(SaveBitmapUtils.getVideoContentUri(context, imagePath))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .centerCrop()
                                .dontAnimate()
                                .placeholder(R.drawable.placeholder_image)
                                .override(200,200)
                                .error(R.drawable.ic_video_thumb_default)
                                .thumbnail(0.1f)
                                .into(((ViewHolder) viewHolder).imageView);
                    }
                } else {
                    if (SaveBitmapUtils.isImage(imagePath)) {
                        Glide.with(context)
                                .load(imagePath)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .centerCrop()
                                .dontAnimate()
                                .placeholder(R.drawable.placeholder_image)
                                .override(200,200)
                                .error(R.drawable.ic_image_thumb_default)
                                .thumbnail(0.1f)
                                .into(((ViewHolder) viewHolder).imageView);
                    } else {
                        Glide.with(context)
                                .load(imagePath)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .centerCrop()
                                .dontAnimate()
                                .placeholder(R.drawable.placeholder_image)
                                .override(200,200)
                                .error(R.drawable.ic_video_thumb_default)
                                .thumbnail(0.1f)
                                .into(((ViewHolder) viewHolder).imageView);
                    }
                }
            } catch (Exception e) {
            }
        }
        // The tick and mask are hidden on every bind because holders are recycled. The selected
        // look is reapplied below from selectedPositions and selectedImages.
        if (((ViewHolder) viewHolder).selectIcon != null) {
            ((ViewHolder) viewHolder).selectIcon.setVisibility(View.GONE);
        }
        if (((ViewHolder) viewHolder).maskView != null) {
            ((ViewHolder) viewHolder).maskView.setVisibility(View.GONE);
        }

        //显示视频标签和时长
        if (imagePath != null && !SaveBitmapUtils.isImage(imagePath) && SaveBitmapUtils.isVideo(imagePath)) {
            // Durations of an hour or more get an hours prefix before "mm:ss", e.g. 3,725,000 ms
            // shows "1:02:05" and 65,000 ms shows "01:05".
            long duration = image.getDuration();
            if (((ViewHolder) viewHolder).durationText != null) {
                ((ViewHolder) viewHolder).durationText.setText((duration >= 3600000L ? (duration / 3600000L) + ":" : "") + timeFormat.format(new Date(duration)));
            }
            if (((ViewHolder) viewHolder).videoIcon != null) {
                ((ViewHolder) viewHolder).videoIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (((ViewHolder) viewHolder).durationText != null) {
                ((ViewHolder) viewHolder).durationText.setText("");
            }
            if (((ViewHolder) viewHolder).videoIcon != null) {
                ((ViewHolder) viewHolder).videoIcon.setVisibility(View.GONE);
            }
        }
        // Both listeners are replaced on each bind and hold this bind's Image, so taps act on the
        // entry now shown in the holder.
        if (((ViewHolder) viewHolder).itemView != null) {
            ((ViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside multi-select mode a click goes to itemClickListener; inside it, the
                    // click toggles the image in selectedImages and updates the tick and mask at
                    // once.
                    if (multiSelectMode) {
                        if (selectedImages.contains(image)) {
                            removeSelectedImage(image);
                            setSelectedState((ViewHolder) viewHolder, false);
                        } else {
                            addSelectedImage(image);
                            setSelectedState((ViewHolder) viewHolder, true);
                        }
                    } else {
                        if (itemClickListener != null) {
                            // The position passed on is the adapter index, which counts header
                            // rows.
                            itemClickListener.onItemClick(image, viewHolder.getAdapterPosition());
                        }

                    }
                }
            });

            ((ViewHolder) viewHolder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press turns on multi-select and toggles like a click; returning true
                    // consumes the event, so no click follows.
                    multiSelectMode = true;
                    if (selectedImages.contains(image)) {
                        removeSelectedImage(image);
                        setSelectedState((ViewHolder) viewHolder, false);
                    } else {
                        addSelectedImage(image);
                        setSelectedState((ViewHolder) viewHolder, true);
                    }
                    return true;
                }
            });
        }

        // Positions are matched against the bind index i, so they must count header rows the same
        // way images does.
        if (selectedPositions != null) {
            int size = selectedPositions.size();
            if (size > 0) {
                for (int pos = 0; pos < size; pos++) {
                    if (i == selectedPositions.get(pos)) {
                        setSelectedState((ViewHolder) viewHolder, true);
                    }
                }
            }
        }
        // Applied after the resets above, so a selected image keeps its tick when its holder is
        // recycled and rebound.
        if (selectedImages.contains(image)) {
            setSelectedState((ViewHolder) viewHolder, true);
        }
    }

    /**
     * Adds before notifying, so the listener gets the count after the change, e.g. two already
     * picked gives 3.
     */
    private void addSelectedImage(Image image) {
        selectedImages.add(image);
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(image, true, selectedImages.size());
        }
    }

    /**
     * List.remove drops only the first matching entry and then reports false with the reduced
     * count.
     */
    private void removeSelectedImage(Image image) {
        selectedImages.remove(image);
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(image, false, selectedImages.size());
        }
    }

    /**
     * The tick and the mask are always shown or hidden together.
     */
    private void setSelectedState(ViewHolder holder, boolean isSelected) {
        if (isSelected) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Sets up the inflater and the UTC duration format; no images exist until loadImages runs.
     */
    public ProductionImageAdapter(Context context, int imageNum, boolean requestPermission) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    }

    /**
     * Runs on the main thread; onPreExecute shows a non-cancelable dialog there, buildTimeline
     * runs in the background, and applyResult runs back on the main thread.
     */
    public void loadImages(final ArrayList<Image> mImages) {
        new AsyncTask<Void, Void, ArrayList<Image>>() {
            // Created in onPreExecute and dismissed in applyResult for both a good and a null
            // result.
            ProgressDialog progressDialog;

            @Override
            protected ArrayList<Image> doInBackground(Void... voids) {
                return buildTimeline(voids);
            }

            @Override
            protected void onPostExecute(ArrayList<Image> aVoid) {
                applyResult(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                    }
                    // Set on the main thread before background work starts, so the elapsed time
                    // covers building the list.
                    loadStartTime = System.currentTimeMillis();
                } catch (Exception e) {
                }
            }

            protected ArrayList<Image> buildTimeline(Void... voids) {
                try {
                    ArrayList<Image> imageItems = new ArrayList<>();
                    ArrayList<String> dates = new ArrayList<>();
                    TreeSet<String> dateSet = new TreeSet<>();
                    dateSet.clear();
                    // The TreeSet drops repeated day strings, leaving one header per calendar day;
                    // month names follow the device's default locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
                    for (Image image : mImages) {
                        // Image.time is in seconds, so it is multiplied by 1000 to get the
                        // milliseconds Date needs.
                        dateSet.add(dateFormat.format(new Date(image.time * 1000L)));
                    }

                    dates.clear();
                    dates.addAll(dateSet);

                    // The TreeSet order is alphabetical, so the days are sorted again by parsed
                    // date: an earlier day returns 1 and moves after a later one, giving newest
                    // first. Strings that fail to parse compare as equal.
                    Collections.sort(dates, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return compareDates(o1, o2);
                        }

                        public int compareDates(String o1, String o2) {
                            if (o1 == null && o2 == null) return 0;
                            try {
                                if (o1.equals(o2)) {
                                    return 0;
                                } else if (o1 == null) {
                                    return -1;
                                } else if (o2 == null) {
                                    return 1;
                                } else if (dateFormat.parse(o1).before(dateFormat.parse(o2))) {
                                    return 1;
                                } else if (dateFormat.parse(o1).after(dateFormat.parse(o2))) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            } catch (ParseException pe) {
                            } catch (IllegalArgumentException ie) {
                            }
                            return 0;
                        }
                    });
                    imageItems.clear();
                    // Each day scans all of mImages, so items keep their input order under their
                    // header, and the cost grows with days times items.
                    for (String date : dates) {
                        // A header entry carries only view type 0, a fixed path marker and its day
                        // string, which bindTimeHeader splits.
                        Image image = new Image();
                        image.setViewType(0);
                        image.setPath("tiem_item");
                        image.setDate(date);
                        imageItems.add(image);
                        for (Image i : mImages) {
                            if (dateFormat.format(new Date(i.time * 1000L)).equals(date)) {
                                // Items are copied rather than reused; a copy carries only time,
                                // duration, name and path, and is marked view type 1.
                                Image item = new Image();
                                item.setViewType(1);
                                item.setTime(i.time);
                                item.setDuration(i.duration);
                                item.setName(i.name);
                                item.setPath(i.path);
                                imageItems.add(item);
                            }
                        }
                    }
                    return imageItems;
                } catch (Exception e) {
                    // Any failure while building returns null, and applyResult then only closes
                    // the dialog and keeps the old list.
                    return null;
                }
            }

            // On success it replaces the whole list, refreshes every row, then broadcasts
            // "show_folder_image".
            protected void applyResult(ArrayList<Image> imageItems) {
                super.onPostExecute(imageItems);
                try {
                    if (imageItems != null) {
                        progressDialog.dismiss();
                        images = imageItems;
                        notifyDataSetChanged();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_folder_image"));
                        loadEndTime = System.currentTimeMillis();
                        // Loads under 10,000 ms are sent as seconds, e.g. 2350 ms gives "2.35s";
                        // any longer load is sent as "11s".
                        if (loadEndTime - loadStartTime < 10 * 1000) {
                            MobclickAgent.onEvent(context, "image_loading_time_para", String.valueOf((loadEndTime - loadStartTime) * 1.0f / 1000) + "s");
                        } else {
                            MobclickAgent.onEvent(context, "image_loading_time_para", "11s");
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }.execute();
    }

    /**
     * Caches the item row's child views; bindImageItem null-checks them before use.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selectIcon;
        View maskView;
        TextView durationText;
        ImageView videoIcon;

        public ViewHolder(final View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_image);
            selectIcon = view.findViewById(R.id.select_icon);
            maskView = view.findViewById(R.id.mask_view);
            durationText = view.findViewById(R.id.video_duration);
            videoIcon = view.findViewById(R.id.video_icon);

        }
    }

    /**
     * Because it extends ViewHolder, its super constructor also looks up the item view ids in the
     * header layout; any id the layout lacks leaves that field null.
     */
    static class TimeViewHolder extends ProductionImageAdapter.ViewHolder {
        TextView headerText;
        FrameLayout adFrameLayout;
        LinearLayout adLayout;
        View divider;

        public TimeViewHolder(final View view) {
            super(view);
            headerText = view.findViewById(R.id.tv_time_header);
            adFrameLayout = view.findViewById(R.id.frame_ad_layout);
            adLayout = view.findViewById(R.id.ad_layout);
            divider = view.findViewById(R.id.divider);
        }
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Only empties the list, with no refresh or listener call; rows keep their tick until rebound,
     * when bindImageItem redraws them from the emptied list.
     */
    public void clearSelectedImages() {
        if (selectedImages != null) {
            if (selectedImages.size() > 0) {
                selectedImages.clear();
            }
        }
    }

    /**
     * Same effect as clearSelectedImages: the list is emptied with no refresh and no listener
     * call.
     */
    public void clearSelection() {
        selectedImages.clear();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void onSelectionReset() {
    }

    /**
     * Stored by reference and read on later binds; no refresh is triggered here.
     */
    public void setSelectedPositions(ArrayList<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    public interface OnItemClickListener {
        void onItemClick(Image image, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Image image, boolean isSelected, int size);
    }
}
