/*
 * Shows a list of scene effects that the user can pick or download. Item 0 is a fixed local "no
 * scene" entry, and items 1 to scenesCount are online scenes. Each online scene is fetched as a
 * zip from the list given to setUrls and extracted into scenesDir/scenes_N. The state of each item
 * is kept in default SharedPreferences under "scenes_N": null, "downloading" or "downloaded".
 * bindHolder rebuilds that state from disk, and a click either selects the scene through
 * OnEffectChangeListener or opens showDownloadDialog, whose OkGo callbacks update the row, the
 * preference key, selectedIndex and the URL list.
 */
package com.camera.function.main.flyu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.utils.CameraSAdUtils;
import com.base.common.utils.SecretUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.function.main.flyu.hardcode.DemoConstants;
import com.camera.function.main.flyu.hardcode.HardCodeData;
import com.camera.function.main.flyu.hardcode.HardCodeHelper;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.seekbar.NumberProgressBar;
import com.camera.function.main.util.NetWorkUtils;
import com.camera.s9.camera.R;
import com.image.singleselector.utils.DensityUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Online scene effect sticker adapter for the effects panel.
 * Displays online scene stickers with download functionality.
 */
public class OnlineScenesEffectAdapter extends RecyclerView.Adapter {

    /**
     * Can be null at bind time, in which case bindHolder replaces it with the
     * CameraPreviewActivity instance before any preference or Glide call uses it.
     */
    private Context context;
    /**
     * Holds the most recent download dialog. Each showDownloadDialog call overwrites it, and the
     * download callbacks and cancelDownloads all act on whatever instance is stored here.
     */
    private Dialog dialog;
    /**
     * Decides what happens to the dialog when a download ends. When false, the dialog is dismissed
     * on success or error. When true, it stays open and shows the prime banner, and each close
     * click counts toward the every-third-close prime prompt.
     */
    private boolean hasNativeAd = false;
    /**
     * Parent of the extracted scenes. A scenes_N subdirectory here is the only proof bindHolder
     * and the click handler accept that scene N is downloaded.
     */
    private File scenesDir;
    /**
     * Encrypted download URLs indexed by adapter position minus one, because item 0 has no
     * download. The list is empty until setUrls is called, and it is replaced by a fallback list
     * after a failed or slow download.
     */
    private ArrayList<String> urls = new ArrayList<>();

    /**
     * Receives the chosen scene. A null item means item 0 was picked and no scene should be
     * applied.
     */
    public interface OnEffectChangeListener {
        void onEffectSelected(HardCodeData.EffectOnLineItem item);
    }

    /**
     * Optional; every call site checks it for null, so clicks still update selection when no
     * listener is set.
     */
    private OnEffectChangeListener effectChangeListener;

    /**
     * Adapter position of the highlighted item, or -1 for none. It is public and can be assigned
     * directly, but only the setters below also redraw the list.
     */
    public int selectedIndex = -1;

    /**
     * The cast holds because createHolder is the only factory and always returns an EffectHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EffectHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public OnlineScenesEffectAdapter(Context context) {
        this.context = context;
        scenesDir = new File(DemoConstants.getOnlineEffectDir());
    }

    /**
     * All rows share one layout, so the default single view type is returned.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Inflates one row and caches its child views on the holder so bindHolder never looks them up
     * again.
     */
    public EffectHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);
        EffectHolder holder = new EffectHolder(view);
        holder.thumbImage = (ImageView) view.findViewById(R.id.effect_thumb_image);
        holder.root = (FrameLayout) view.findViewById(R.id.effect_root);
        holder.imgPanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView) view.findViewById(R.id.download_progress);
        holder.redPoint = view.findViewById(R.id.red_point);
        holder.primeVideo = (ImageView) view.findViewById(R.id.prime_video);
        return holder;
    }

    /**
     * Every visibility is set on both branches because holders are recycled and may still show
     * another row's spinner, icon or badges.
     */
    public void bindHolder(final EffectHolder holder, final int position) {
        if (context == null) {
            context = CameraPreviewActivity.getInstance();
        }
        if (position == selectedIndex) {
            holder.imgPanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.imgPanel.setBackgroundResource(0);
        }
        // Item 0 uses a bundled icon and never downloads, so all download and prime decorations
        // are hidden.
        if (position == 0) {
            holder.thumbImage.setImageResource(R.drawable.ic_sticker_blur);
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
            holder.primeVideo.setVisibility(View.GONE);
        } else {
            // The prime badge appears only on positions 1, 4, 5 and 11, and only when neither the
            // remove-ad nor the monthly-prime flag is stored.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                    !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) &&
                    (position == 1 || position == 4 || position == 5 || position == 11)) {
                holder.primeVideo.setVisibility(View.VISIBLE);
            } else {
                holder.primeVideo.setVisibility(View.GONE);
            }
            // The thumbnail URL is built from the position, for example position 7 ends in
            // "/scenes_thumbnail/scenes_sticker_7.png". The host depends on
            // NetWorkUtils.isCnServer.
            if (NetWorkUtils.isCnServer) {
                Glide.with(context)
                        .load("http://203.0.113.10/camera/s10_camera"
                                + "/scenes_thumbnail"
                                + "/scenes_sticker_" + position + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL).d().e()
                        .a(R.drawable.ic_smile)
                        .b(R.drawable.ic_smile)
                        .a(0.2f)
                        .into(holder.thumbImage);
            } else {
                Glide.with(context)
                        .load("http://203.0.113.20/camera/s10_camera"
                                + "/scenes_thumbnail"
                                + "/scenes_sticker_" + position + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL).d().e()
                        .a(R.drawable.ic_smile)
                        .b(R.drawable.ic_smile)
                        .a(0.2f)
                        .into(holder.thumbImage);
            }

            // The stored status is rewritten from disk on every bind. For example, if
            // scenesDir/scenes_3 is a directory, "scenes_3" becomes "downloaded"; otherwise it is
            // cleared to null. The read just below then returns this value, because apply updates
            // the in-memory preferences at once.
            File scenesFile = new File(scenesDir + File.separator + "scenes_" + position);
            if (scenesFile.exists() && scenesFile.isDirectory()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, "downloaded").apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, null).apply();
            }
            String status = PreferenceManager.getDefaultSharedPreferences(context).getString("scenes_" + position, null);
            // A "downloading" row shows a spinning loader with no download icon or red dot.
            if (status != null && status.equals("downloading")) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.start();
                holder.downloadIcon.setVisibility(View.GONE);
                holder.redPoint.setVisibility(View.GONE);
            } else if (status != null && status.equals("downloaded")) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.GONE);
                holder.redPoint.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                // The "new" red dot is limited to positions above 12. It stays hidden once
                // "scenes_red_point_N" holds "clear", which the click handler writes when the
                // first download of that item starts.
                if (position > 12) {
                    if (PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("scenes_red_point_" + position, "").equals("clear")) {
                        holder.redPoint.setVisibility(View.GONE);
                    } else {
                        holder.redPoint.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The listener captures this bind's position and holder. notifyDataSetChanged rebinds
        // every row, so the captured values stay current.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking item 0 selects it and sends a null item so the listener removes any
                // scene.
                if (position == 0) {
                    selectedIndex = position;
                    if (effectChangeListener != null) {
                        effectChangeListener.onEffectSelected(null);
                    }
                    notifyDataSetChanged();
                } else {
                    int currentPosition = position;
                    // The status is read again at click time, because callbacks or cancelDownloads
                    // may have changed it since the bind.
                    String status = PreferenceManager.getDefaultSharedPreferences(context).getString("scenes_" + currentPosition, null);
                    File scenesFile = new File(scenesDir + File.separator + "scenes_" + currentPosition);
                    // The preference and the directory must agree before a scene is applied. The
                    // item is built with type 3, the directory path and the name "scenes_N".
                    if (status != null && status.equals("downloaded")) {
                        if (scenesFile.exists() && scenesFile.isDirectory()) {
                            selectedIndex = position;
                            HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem(
                                    "scenes_" + currentPosition, 3,
                                    scenesFile.getPath(), "scenes_" + currentPosition, "effect");
                            if (effectChangeListener != null) {
                                effectChangeListener.onEffectSelected(item);
                            }
                            notifyDataSetChanged();
                        } else {
                            // The preference says downloaded but the directory is gone. The
                            // selection is dropped and the key reset, so this click does nothing
                            // else and the next click starts a download.
                            clearSelection();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + currentPosition, null).apply();
                        }
                    } else {
                        // A download is only attempted when an active network reports itself
                        // available.
                        if (isNetworkAvailable(context)) {
                            // For users without the remove-ad or prime flag, the four prime
                            // positions open the prime screen by broadcast and stop here without
                            // downloading. Other positions only log an analytics event and
                            // continue.
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                                    !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                                if (position == 1 || position == 4 || position == 5 || position == 11) {
                                    context.sendBroadcast(new Intent("show_prime_view"));
                                    MobclickAgent.onEvent(context, "prime_sticker_click");
                                    return;
                                } else {
                                    MobclickAgent.onEvent(context, "ad_sticker_click");
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("unlock_scenes_" + position, false);
                                }
                            }
                            // A download starts only from the null state, so a second click on a
                            // row already marked "downloading" does nothing.
                            if (status == null) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.redPoint.setVisibility(View.GONE);
                                // The row is marked "downloading" before the dialog opens, so the
                                // spinner shows while the request runs.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + currentPosition, "downloading").apply();
                                // the download url list has no entry for item 0, hence position - 1
                                showDownloadDialog(holder, position - 1, currentPosition);
                                // Pauses the sleep timer for the download. The dialog's dismiss
                                // listener sends the matching "start_sleep_timer".
                                context.sendBroadcast(new Intent("stop_sleep_timer"));
                                // The red dot is cleared for good on the first download attempt,
                                // matching the check in bindHolder.
                                if (position > 12) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_red_point_" + currentPosition, "clear").apply();
                                }
                            }
                        } else {
                            // The toast is guarded so a failure to show it cannot escape the click
                            // handler.
                            try {
                                Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Two indices are passed in. onlinePosition indexes urls and is the OkGo tag; position names
     * the preference key, thumbnail, zip and folder. For example, clicking item 5 gives
     * urls.get(4), tag 4, file scenes_5.zip and folder scenes_5.
     */
    private void showDownloadDialog(final EffectHolder holder, final int onlinePosition, final int position) {
        // Start time for the elapsed-seconds metric reported when progress reaches the total size.
        final long startTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        View dialogView = View.inflate(context, R.layout.dialog_download, null);
        final ImageView closeAd = (ImageView) dialogView.findViewById(R.id.close_ad);
        final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
        final FrameLayout close = (FrameLayout) dialogView.findViewById(R.id.close);
        final TextView content = (TextView) dialogView.findViewById(R.id.content);
        final NumberProgressBar numberBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
        LinearLayout adLayout = (LinearLayout) dialogView.findViewById(R.id.ad_layout);
        FrameLayout frameAdLayout = (FrameLayout) dialogView.findViewById(R.id.frame_ad_layout);
        View divider = dialogView.findViewById(R.id.divider);
        final ImageView primeBanner = (ImageView) dialogView.findViewById(R.id.prime_banner);
        builder.setView(dialogView);
        // Stored in the field so cancelDownloads and the callbacks can dismiss it later.
        dialog = builder.create();
        // Back dismisses the dialog but an outside touch does not. Any dismissal reaches the
        // dismiss listener, which cancels the request.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog logo reuses the row's thumbnail URL, so Glide's disk cache usually already
        // holds it.
        if (NetWorkUtils.isCnServer) {
            Glide.with(context)
                    .load("http://203.0.113.10/camera/s10_camera"
                            + "/scenes_thumbnail"
                            + "/scenes_sticker_" + position + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL).d().e().a(0.5f).into(logo);
        } else {
            Glide.with(context)
                    .load("http://203.0.113.20/camera/s10_camera"
                            + "/scenes_thumbnail"
                            + "/scenes_sticker_" + position + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL).d().e().a(0.5f).into(logo);
        }
        // A request is sent only when urls has an entry at onlinePosition. Otherwise the dialog
        // opens with no download, and only the close controls or dismissal reset the row.
        if (urls.size() > 0 && urls.size() > onlinePosition) {
            // For users with either flag, the ad area and its close icon are hidden, the plain
            // close button is shown, and hasNativeAd is set false so the dialog closes when the
            // download ends.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                    || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                closeAd.setVisibility(View.GONE);
                frameAdLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                hasNativeAd = false;
            }
            // The stored URL is decrypted before the request. The request is tagged with the boxed
            // onlinePosition, which every cancelTag(Integer.valueOf(onlinePosition)) call here
            // must match.
            GetRequest request = (GetRequest) OkGo.get(SecretUtils.decrypt(urls.get(onlinePosition)))
                    .tag(onlinePosition);
            // The zip is written to the public Downloads folder under "scamera" as scenes_N.zip.
            // Both the success and error paths delete it afterwards.
            request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "scamera",
                            "scenes_" + position + ".zip") {
                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            primeBanner.setVisibility(View.GONE);
                            if (!hasNativeAd) {
                                dialog.dismiss();
                            }
                            // The error text is set even when the dialog was just dismissed; it
                            // only shows when the dialog stays open.
                            content.setText(context.getResources().getString(R.string.error));
                            OkGo.getInstance().cancelTag(Integer.valueOf(onlinePosition));
                            holder.progressBar.setVisibility(View.GONE);
                            holder.progressBar.stop();
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.redPoint.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, null).apply();
                            File file = response.body();
                            if (file != null && file.exists()) {
                                file.delete();
                            }

                            // The analytics event name depends on the server flag and on whether
                            // the current URL contains a fixed substring. Both events carry
                            // NetWorkUtils.timeoutEventLabel.
                            if (NetWorkUtils.isCnServer && urls.get(onlinePosition).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.timeoutEventLabel);
                            } else {
                                MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.timeoutEventLabel);
                            }
                            // Later downloads from this adapter use the fallback list for the
                            // current server. The static lastDownloadFailed flag records the
                            // failure for the next slow-download check.
                            if (NetWorkUtils.isCnServer) {
                                urls = NetWorkUtils.cnFallbackUrls;
                            } else {
                                urls = NetWorkUtils.usFallbackUrls;
                            }
                            NetWorkUtils.lastDownloadFailed = true;

                            // Rebinding redraws every row from the now-reset state.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess(Response<File> response) {
                            if (response.isSuccessful()) {
                                if (!hasNativeAd) {
                                    dialog.dismiss();
                                } else {
                                    primeBanner.setVisibility(View.VISIBLE);
                                }
                                holder.progressBar.setVisibility(View.GONE);
                                holder.progressBar.stop();
                                // Extraction must finish before the key is marked "downloaded" and
                                // before the zip is deleted. Deleting first would leave nothing to
                                // extract.
                                HardCodeHelper.extractResources(context, response.body().getAbsolutePath(), "scenes_" + position);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, "downloaded").apply();
                                File file = response.body();
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                                NetWorkUtils.lastDownloadFailed = false;
                                // The extracted scene is expected under scenesDir/scenes_N, the
                                // same path the click handler checks.
                                File unzippedDir = new File(scenesDir + File.separator + "scenes_" + position);
                                // A newly downloaded scene is selected and applied at once, with
                                // no second click.
                                selectedIndex = position;
                                HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem(
                                        "scenes_" + position, 3,
                                        unzippedDir.getPath(), "scenes_" + position, "effect");
                                if (effectChangeListener != null) {
                                    effectChangeListener.onEffectSelected(item);
                                }
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            // The percentage is current over total times 100, rounded. For
                            // example, 300000 of 1200000 bytes gives 0.25 × 100 = 25.
                            super.downloadProgress(progress);
                            int p = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                            numberBar.setProgress(p);
                            // The completion check runs when currentSize equals totalSize, before
                            // onSuccess. It also records how long the download took.
                            if (progress.currentSize == progress.totalSize) {
                                content.setText(context.getResources().getString(R.string.downloaded));
                                long second = (System.currentTimeMillis() - startTime) / 1000;
                                // Times of 30 seconds or less are logged as-is; anything longer
                                // falls into a single "31" bucket.
                                if (second <= 30) {
                                    MobclickAgent.onEvent(context, "download_time_live_sticker_para", String.valueOf(second));
                                } else {
                                    MobclickAgent.onEvent(context, "download_time_live_sticker_para", "31");
                                    // The busy-server toast appears only when the previous
                                    // download also failed or was slow.
                                    if (NetWorkUtils.lastDownloadFailed) {
                                        try {
                                            Toast.makeText(context, "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (NetWorkUtils.isCnServer && urls.get(onlinePosition).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                        MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.timeoutEventLabel);
                                    } else {
                                        MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.timeoutEventLabel);
                                    }

                                    // A slow but finished download is treated like a failure for
                                    // later requests: the fallback URLs take over and
                                    // lastDownloadFailed is set, while this download still
                                    // completes.
                                    if (NetWorkUtils.isCnServer) {
                                        urls = NetWorkUtils.cnFallbackUrls;
                                    } else {
                                        urls = NetWorkUtils.usFallbackUrls;
                                    }
                                    NetWorkUtils.lastDownloadFailed = true;
                                }
                            }
                        }
                    });
        }
        // Closing the ad cancels the request and resets the row and key. The dismiss listener then
        // repeats the same reset.
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(onlinePosition));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, null).apply();
                notifyDataSetChanged();
                // Only when the native ad is shown, every third close resets the shared counter
                // and opens the prime screen. For example, counts 1, 2, 3 trigger it on the third
                // close, then start again from 0.
                if (hasNativeAd) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                    CameraSAdUtils.closeNativeAdCount++;
                    if (CameraSAdUtils.closeNativeAdCount == 3) {
                        CameraSAdUtils.closeNativeAdCount = 0;
                        context.sendBroadcast(new Intent("show_prime_view"));
                        MobclickAgent.onEvent(context, "native_ad_enter_prime");
                    }
                }
            }
        });
        // The plain close button behaves the same as the ad close icon, including the
        // every-third-close prompt when hasNativeAd is true.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(onlinePosition));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, null).apply();
                notifyDataSetChanged();
                if (hasNativeAd) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                    CameraSAdUtils.closeNativeAdCount++;
                    if (CameraSAdUtils.closeNativeAdCount == 3) {
                        CameraSAdUtils.closeNativeAdCount = 0;
                        context.sendBroadcast(new Intent("show_prime_view"));
                        MobclickAgent.onEvent(context, "native_ad_enter_prime");
                    }
                }
            }
        });
        // The banner only becomes visible after a successful download with hasNativeAd true.
        // Tapping it closes the dialog and opens the prime screen.
        primeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.sendBroadcast(new Intent("show_prime_view"));
            }
        });
        // Runs on every dismissal, including after success. The key it clears is rebuilt from the
        // scene directory on the next bind, so a finished scene still shows as downloaded.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                primeBanner.setVisibility(View.GONE);
                OkGo.getInstance().cancelTag(Integer.valueOf(onlinePosition));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, null).apply();
                notifyDataSetChanged();
                // Pairs with the "stop_sleep_timer" broadcast sent when the download started.
                context.sendBroadcast(new Intent("start_sleep_timer"));
            }
        });
        // Window attributes are changed after show so the dialog is 326dp wide and centred.
        // Failures are logged and do not propagate.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = Math.round(DensityUtil.dpToPx(context, 326));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the fixed item 0 ahead of the scenesCount online scenes.
        return NetWorkUtils.scenesCount + 1;
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        effectChangeListener = listener;
    }

    /**
     * Returns false when the context is null, when there is no active network, or when the active
     * network reports itself unavailable.
     */
    private boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivity =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Caches the row's views. thumbImage, imgPanel and the badges are set in bindHolder; root
     * receives the click listener.
     */
    class EffectHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout root;
        public FrameLayout imgPanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeVideo;

        public EffectHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Drops the highlight and redraws; the listener is not notified.
     */
    public void clearSelection() {
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * No range check: any value is stored, and a value matching no row leaves nothing highlighted.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Item i+1 has download tag i, so the loop covers every online item. Keys that are null or
     * "downloading" are reset and their requests cancelled; "downloaded" keys are kept. An open
     * dialog is then dismissed, which also resets its own row.
     */
    public void cancelDownloads() {
        for (int i = 0; i < NetWorkUtils.scenesCount; i++) {
            String status = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("scenes_" + (i + 1), null);
            if (status == null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + (i + 1), null).apply();
                OkGo.getInstance().cancelTag(Integer.valueOf(i));
            } else if (status != null && status.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + (i + 1), null).apply();
                OkGo.getInstance().cancelTag(Integer.valueOf(i));
            }
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        notifyDataSetChanged();
    }

    /**
     * Picks the list for the current server flag and redraws. The choice is made once here; later
     * server-flag changes swap to the fallback lists only through the download callbacks.
     */
    public void setUrls(ArrayList<String> urlsCn, ArrayList<String> urlsUs) {
        if (NetWorkUtils.isCnServer) {
            urls = urlsCn;
        } else {
            urls = urlsUs;
        }
        notifyDataSetChanged();
    }
}
