/*
 * Finds the photo and video files in the app's save folders on a background thread. It then builds
 * the folder list on the UI thread in a fixed order: all works, favourites, then each save folder
 * that has files. A shared paths list drives the thumbnail grid. show() refills it from one
 * folder, and openWork() hands a copy to DataHolder before opening the viewer. A local broadcast
 * either reloads everything or closes the screen. ImageSingleSelectorUtils holds the lists that
 * other screens read: imageList is replaced on every load, and favoriteImages is filled from the
 * database once, while it is empty.
 */
package com.video.editor.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.ConfigUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.editor.cool.R;
import com.video.editor.gallery.adapter.ProductionFolderAdapter;
import com.video.editor.gallery.database.DataBaseHelper;
import com.video.editor.gallery.entry.DataHolder;
import com.video.editor.gallery.entry.Folder;
import com.video.editor.gallery.entry.Image;
import com.video.editor.gallery.utils.ImageSingleSelectorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery of saved works: the photos and videos in the app's save folders, as all works, the
 * favourites and one folder per save folder. A tap opens the work in ShowProductionImageActivity.
 */
public class ImageProductionActivity extends AppCompatActivity {
    /**
     * Owned by folderAdapter and only changed on the UI thread, in load's posted runnable.
     */
    private final ArrayList<Folder> folders = new ArrayList<>();
    /**
     * The same list object is held by thumbAdapter, so show() must change it in place and then
     * notify the adapter.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Name of the folder being shown. It starts from the intent extra and lets a reload reopen the
     * same folder.
     */
    private String folderName;
    private TextView folderNameView;
    private TextView emptyView;
    private RecyclerView foldersView;
    private ThumbAdapter thumbAdapter;
    private ProductionFolderAdapter folderAdapter;

    /**
     * Listens for the two actions in the filter built in onCreate: finish_activity closes the
     * screen, and any other action, here reload_image_from_sdcard, rescans the folders.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish_activity".equals(intent.getAction())) {
                finish();
            } else {
                load();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_production);
        // Saves whether the launching intent carried a "notification" extra; any value, even
        // empty, counts as true.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("notification", getIntent().getStringExtra("notification") != null).apply();
        folderName = getIntent().getStringExtra("select_image_folder_path");
        folderNameView = findViewById(R.id.production_folder_name);
        emptyView = findViewById(R.id.production_empty);
        foldersView = findViewById(R.id.production_folders);
        RecyclerView imagesView = findViewById(R.id.production_images);
        imagesView.setLayoutManager(new GridLayoutManager(this, 3));
        // The grid holds the shared paths list itself, so each later show() is seen by this
        // adapter.
        thumbAdapter = new ThumbAdapter(paths, new ThumbAdapter.OnThumbClickListener() {
            @Override
            public void onThumbClick(int position) {
                openWork(position);
            }
        });
        imagesView.setAdapter(thumbAdapter);
        foldersView.setLayoutManager(new LinearLayoutManager(this));
        folderAdapter = new ProductionFolderAdapter(this, folders, true, 0);
        folderAdapter.setOnFolderSelectListener(new ProductionFolderAdapter.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(Folder folder) {
                // Closes the folder list once a folder is picked, then shows that folder.
                foldersView.setVisibility(View.GONE);
                show(folder);
            }
        });
        foldersView.setAdapter(folderAdapter);
        folderNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the folder name opens or closes the folder list.
                foldersView.setVisibility(foldersView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.production_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
        // Registered here and removed in onDestroy, so broadcasts only reach the screen while it
        // exists.
        IntentFilter filter = new IntentFilter("reload_image_from_sdcard");
        filter.addAction("finish_activity");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // The first scan runs here, after both adapters exist, because its UI-thread step notifies
        // them.
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. A scan thread still running may post its UI
        // step after this point.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /** Lists the save folders off the main thread, then shows the folder last shown. */
    private void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built off the UI thread and only handed over inside runOnUiThread, so the shared
                // lists are never changed from this thread.
                final ArrayList<Folder> found = new ArrayList<>();
                final ArrayList<Image> all = new ArrayList<>();
                // An empty folder is left out of the list, though its works would add nothing to
                // all anyway.
                for (File dir : saveFolders()) {
                    ArrayList<Image> images = listWorks(dir);
                    if (!images.isEmpty()) {
                        found.add(new Folder(dir.getName(), images));
                        all.addAll(images);
                    }
                }
                // Each folder list is already sorted; the merged list is sorted again so that all
                // works stay newest first across folders.
                sortNewestFirst(all);
                // The database is read only while the shared favourites are empty. Otherwise null
                // means that list is kept as it is.
                final ArrayList<Image> favorites = ImageSingleSelectorUtils.favoriteImages.isEmpty() ? readFavorites() : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (favorites != null) {
                            // A list that is still empty gets the saved favourites here, on the UI
                            // thread, before the favourites folder is built around it.
                            ImageSingleSelectorUtils.favoriteImages.addAll(favorites);
                        }
                        ImageSingleSelectorUtils.imageList = all;
                        // The folder list is rebuilt from scratch on every load, so folders gone
                        // from storage drop out.
                        folders.clear();
                        folders.add(new Folder(getString(R.string.all_videos), all));
                        // The favourites folder holds the shared list itself, not a copy, so later
                        // changes to favoriteImages show up in it.
                        folders.add(new Folder(getString(R.string.gallery_favorites), ImageSingleSelectorUtils.favoriteImages));
                        folders.addAll(found);
                        folderAdapter.notifyDataSetChanged();
                        // Falls back to all works when folderName is null or matches no folder.
                        // When names repeat, the last match wins.
                        Folder shown = folders.get(0);
                        for (Folder folder : folders) {
                            if (folder.getName().equals(folderName)) {
                                shown = folder;
                            }
                        }
                        show(shown);
                    }
                });
            }
        }).start();
    }

    /**
     * Sets folderName and the title, then refills the shared paths in the folder's order. The
     * empty view shows when the folder has no works.
     */
    private void show(Folder folder) {
        folderName = folder.getName();
        folderNameView.setText(folderName);
        paths.clear();
        for (Image image : folder.getImages()) {
            paths.add(image.getPath());
        }
        thumbAdapter.notifyDataSetChanged();
        emptyView.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Position is an index into paths, the list the grid is showing.
     */
    private void openWork(int position) {
        // Hands over a copy, so a later show() clearing paths does not change the list the viewer
        // is paging.
        DataHolder.setData(new ArrayList<>(paths));
        Intent intent = new Intent(this, ShowProductionImageActivity.class);
        intent.putExtra("select_image_from_where", "select_image_from_gallery");
        intent.putExtra("select_position", position);
        intent.putExtra("select_image_folder_path", folderName);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, 0);
    }

    /** Where the app saves works: DCIM/CoolVideoEditor, and DCIM/Camera on Xiaomi devices. */
    private static List<File> saveFolders() {
        // Scans the public DCIM directory on external storage.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        List<File> dirs = new ArrayList<>();
        dirs.add(new File(dcim, "CoolVideoEditor"));
        // On devices that ConfigUtils flags, the DCIM Camera folder is scanned too.
        if (ConfigUtils.isXiaomiDevice()) {
            dirs.add(new File(dcim, "Camera"));
        }
        return dirs;
    }

    /**
     * Returns the image and video files directly inside dir, newest first, as judged by
     * SaveBitmapUtils from their paths; subfolders are skipped.
     */
    private static ArrayList<Image> listWorks(File dir) {
        ArrayList<Image> images = new ArrayList<>();
        // listFiles returns null when dir is missing or can't be read; that gives an empty list,
        // and load then skips the folder.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String path = file.getAbsolutePath();
                if (file.isFile() && (SaveBitmapUtils.isImage(path) || SaveBitmapUtils.isVideo(path))) {
                    Image image = new Image();
                    image.setPath(path);
                    // lastModified is in milliseconds but Image time is in seconds, for example
                    // 5999 ms gives 5.
                    image.setTime(file.lastModified() / 1000);
                    images.add(image);
                }
            }
        }
        // Sorted here so that each save folder's own list is newest first.
        sortNewestFirst(images);
        return images;
    }

    private static void sortNewestFirst(ArrayList<Image> images) {
        // Descending order by time: times 5 and 9 give 9 first. Long.compare avoids the overflow
        // that subtracting longs could cause.
        images.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
    }

    /** The favourites kept in favorite_table whose files still exist. */
    private ArrayList<Image> readFavorites() {
        // Runs on the scan thread. Rows whose file has been deleted are skipped but stay in the
        // table.
        ArrayList<Image> favorites = new ArrayList<>();
        try (Cursor cursor = DataBaseHelper.getInstance(this).getReadableDatabase().rawQuery(
                "SELECT favorite_path, favorite_time, favorite_duration FROM favorite_table", null)) {
            while (cursor.moveToNext()) {
                // Column 0 is favorite_path, so a row is kept only when its file still exists.
                if (new File(cursor.getString(0)).exists()) {
                    Image image = new Image();
                    image.setPath(cursor.getString(0));
                    image.setTime(cursor.getLong(1));
                    image.setDuration(cursor.getLong(2));
                    favorites.add(image);
                }
            }
        } catch (Exception e) {
            // Any database error is logged and ends the read; the favourites collected so far are
            // still returned.
            e.printStackTrace();
        }
        return favorites;
    }

    /** Square thumbnails of works; videos show their first frame and a play mark. */
    public static class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ViewHolder> {
        public interface OnThumbClickListener {
            void onThumbClick(int position);
        }

        private final List<String> paths;
        private final OnThumbClickListener listener;
        /**
         * Glide's frame takes microseconds, so 1000L asks for the frame 1 ms into a video; a
         * picture is loaded as it is.
         */
        private final RequestOptions options = new RequestOptions().frame(1000L).centerCrop()
                .placeholder(R.drawable.ic_video_thumb_default);

        public ThumbAdapter(List<String> paths, OnThumbClickListener listener) {
            this.paths = paths;
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.production_image_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            String path = paths.get(position);
            // Glide loads the thumbnail off the main thread, and the placeholder stays until it
            // arrives.
            Glide.with(holder.thumb.getContext()).load(path).apply(options).into(holder.thumb);
            holder.thumb.setContentDescription(new File(path).getName());
            // The play mark depends only on SaveBitmapUtils judging the path as a video.
            holder.videoMark.setVisibility(SaveBitmapUtils.isVideo(path) ? View.VISIBLE : View.GONE);
            // A null listener clears any click handler left on a recycled row.
            holder.itemView.setOnClickListener(listener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, so a row that moved since binding still
                    // reports its current index.
                    listener.onThumbClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumb;
            final ImageView videoMark;

            ViewHolder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.production_thumb);
                videoMark = itemView.findViewById(R.id.video_icon);
            }
        }
    }
}
