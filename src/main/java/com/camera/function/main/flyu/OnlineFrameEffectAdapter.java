/*
 * Shows a grid of downloadable frame effects and manages each frame's download, selection and
 * gating. Row position p stands for frame number p+1. Each frame's state is kept in default
 * SharedPreferences under "frame_N" as null, "downloading" or "downloaded", and every bind
 * re-derives it from a folder under effectDir. Tapping a downloaded frame selects it and hands an
 * EffectOnLineItem to the listener. Tapping an undownloaded frame opens a dialog that fetches a
 * zip with OkGo from the decrypted downloadUrls entry, extracts it and selects it. Each request is
 * tagged with its row position, which lets close buttons, dismissal and clearStaleDownloads cancel
 * it; failures and slow downloads swap downloadUrls for backup lists in NetWorkUtils.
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
 * RecyclerView adapter over NetWorkUtils.frameCount rows, each bound to an EffectHolder. It talks
 * to the rest of the app through OnEffectChangeListener and through intent broadcasts such as
 * show_prime_view and the sleep-timer pair.
 */
public class OnlineFrameEffectAdapter extends RecyclerView.Adapter {
    /**
     * Holds only the most recently created download dialog; success, error, close buttons and
     * clearStaleDownloads all dismiss through this field rather than through a local reference.
     */
    private Dialog dialog;
    private File effectDir;
    /**
     * -1 means no frame is selected; bindEffectHolder compares each row to this value to draw the
     * highlighted background.
     */
    public int selectedPosition = -1;
    private Context context;
    private OnEffectChangeListener listener;
    /**
     * When false, a finished or failed download dismisses the dialog. When true, success shows the
     * prime banner instead, and closing the dialog counts toward the prime prompt.
     * showDownloadDialog sets it to false for prime users.
     */
    private boolean nativeAdShown = false;
    /**
     * Encrypted URL strings indexed by row position, decrypted with SecretUtils.decrypt only when
     * a request is built. The list stays empty until setUrls runs, and while it is empty the
     * dialog opens but no request starts.
     */
    private ArrayList<String> downloadUrls = new ArrayList<>();

    /**
     * The effect directory is fixed at construction, and every "frame_N" folder check and selected
     * item path is built under it.
     */
    public OnlineFrameEffectAdapter(Context context) {
        this.context = context;
        this.effectDir = new File(DemoConstants.getOnlineEffectDir());
    }

    /**
     * Every row uses the same view type, so holders are created by a single layout.
     */
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createEffectHolder(parent, viewType);
    }

    /**
     * Inflates one row and caches its child views in the holder, so binding never calls
     * findViewById again.
     */
    public OnlineFrameEffectAdapter.EffectHolder createEffectHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.online_effect_item_layout, parent, false);
        OnlineFrameEffectAdapter.EffectHolder holder = new OnlineFrameEffectAdapter.EffectHolder(itemView);
        holder.thumbImage = (ImageView)itemView.findViewById(R.id.effect_thumb_image);
        holder.rootLayout = (FrameLayout)itemView.findViewById(R.id.effect_root);
        holder.imagePanel = (FrameLayout)itemView.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView)itemView.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading)itemView.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView)itemView.findViewById(R.id.download_progress);
        holder.redPoint = itemView.findViewById(R.id.red_point);
        holder.primeBadge = (ImageView)itemView.findViewById(R.id.prime_video);
        return holder;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindEffectHolder((OnlineFrameEffectAdapter.EffectHolder)holder, position);
    }

    /**
     * Binds one row: thumbnail, selection highlight, prime badge and download indicator, then
     * installs a click handler that captures this row's position and frameIndex.
     */
    public void bindEffectHolder(final OnlineFrameEffectAdapter.EffectHolder holder, final int position) {
        // Falls back to the preview activity instance when the adapter has no context, because
        // every preference read below needs one.
        if(this.context == null) {
            this.context = CameraPreviewActivity.getInstance();
        }

        // Frame numbers start at 1, so position 0 maps to "frame_1". This number is used in
        // preference keys, folder names and thumbnail URLs alike.
        final int frameIndex = position + 1;
        // The thumbnail URL is built from frameIndex, with the host chosen by
        // NetWorkUtils.useCnServer, and holder.thumbImage is passed as the target.
        if(NetWorkUtils.useCnServer) {
            Glide.b(this.context).a("http://203.0.113.10/camera/s10_camera/frame_thumbnail/frame_sticker_" + frameIndex + ".png").a(DiskCacheStrategy.ALL).d().e().a(R.drawable.ic_smile).b(R.drawable.ic_smile).a(0.2F).a(holder.thumbImage);
        } else {
            Glide.b(this.context).a("http://203.0.113.20/camera/s10_camera/frame_thumbnail/frame_sticker_" + frameIndex + ".png").a(DiskCacheStrategy.ALL).d().e().a(R.drawable.ic_smile).b(R.drawable.ic_smile).a(0.2F).a(holder.thumbImage);
        }

        // Resource id 0 clears the background, so only the row equal to selectedPosition keeps the
        // highlight.
        if(position == this.selectedPosition) {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.imagePanel.setBackgroundResource(0);
        }

        // The badge shows only when neither "is_remove_ad" nor "is_prime_month" is set. Gated
        // positions 1, 3, 6, 10 and 14 correspond to frames 2, 4, 7, 11 and 15.
        if(!PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_prime_month", false)) {
            // These positions are prime-only frames
            if(position == 1 || position == 3 || position == 6 || position == 10 || position == 14) {
                holder.primeBadge.setVisibility(0);
            } else {
                holder.primeBadge.setVisibility(8);
            }
        } else {
            holder.primeBadge.setVisibility(8);
        }

        // The folder decides the state on every bind: the preference is rewritten to "downloaded"
        // when frame_N exists and to null otherwise. apply() updates the in-memory preferences at
        // once, so the read just below already sees the new value.
        File frameDir = new File(this.effectDir + File.separator + "frame_" + frameIndex);
        if(frameDir.exists() && frameDir.isDirectory()) {
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("frame_" + frameIndex, "downloaded").apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("frame_" + frameIndex, (String)null).apply();
        }

        // Three indicator states follow: a spinning loader for "downloading", no indicator for
        // "downloaded", and the download icon for anything else.
        String state = PreferenceManager.getDefaultSharedPreferences(this.context).getString("frame_" + frameIndex, (String)null);
        if(state != null && state.equals("downloading")) {
            holder.progressBar.setVisibility(0);
            holder.progressBar.start();
            holder.downloadIcon.setVisibility(8);
            holder.redPoint.setVisibility(8);
        } else if(state != null && state.equals("downloaded")) {
            holder.progressBar.setVisibility(8);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(8);
            holder.redPoint.setVisibility(8);
        } else {
            holder.progressBar.setVisibility(8);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(0);
            // The red dot is managed only for frames above 15 and stays visible until
            // "frame_red_point_N" holds "clear". That value is written the first time a download
            // of the frame starts.
            if(frameIndex > 15) {
                if(PreferenceManager.getDefaultSharedPreferences(this.context).getString("frame_red_point_" + frameIndex, "").equals("clear")) {
                    holder.redPoint.setVisibility(8);
                } else {
                    holder.redPoint.setVisibility(0);
                }
            }
        }

        // The click handler re-reads the preference and the folder at tap time, because the state
        // may have changed since this row was bound.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String clickState = PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).getString("frame_" + frameIndex, (String)null);
                File clickedDir = new File(OnlineFrameEffectAdapter.this.effectDir + File.separator + "frame_" + frameIndex);
                // A frame counts as usable only when the preference says "downloaded" and the
                // folder still exists. If the folder is gone, the selection is dropped and the
                // state cleared, so the next tap offers a download.
                if(clickState != null && clickState.equals("downloaded")) {
                    if(clickedDir.exists() && clickedDir.isDirectory()) {
                        OnlineFrameEffectAdapter.this.selectedPosition = position;
                        // The item carries the frame name twice, the fixed value 3 and the folder
                        // path, which the listener uses to apply the effect.
                        HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("frame_" + frameIndex, 3, clickedDir.getPath(), "frame_" + frameIndex, "effect");
                        if(OnlineFrameEffectAdapter.this.listener != null) {
                            OnlineFrameEffectAdapter.this.listener.onEffectChanged(item);
                        }

                        // A full refresh is needed because both the old and the new selected rows
                        // must redraw their backgrounds.
                        OnlineFrameEffectAdapter.this.notifyDataSetChanged();
                    } else {
                        OnlineFrameEffectAdapter.this.resetSelection();
                        PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).edit().putString("frame_" + frameIndex, (String)null).apply();
                    }
                } else if(OnlineFrameEffectAdapter.this.isNetworkAvailable(OnlineFrameEffectAdapter.this.context)) {
                    if(!PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).getBoolean("is_prime_month", false)) {
                        // For users without either prime flag, a gated position asks the host to
                        // show the prime screen through a broadcast and returns before any
                        // download starts.
                        if(position == 1 || position == 3 || position == 6 || position == 10 || position == 14) {
                            OnlineFrameEffectAdapter.this.context.sendBroadcast(new Intent("show_prime_view"));
                            MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "prime_sticker_click");
                            return;
                        }

                        MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "ad_sticker_click");
                        PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).getBoolean("unlock_frame_" + position, false);
                    }

                    // A download starts only from the null state, so a tap while the frame is
                    // "downloading" does nothing.
                    if(clickState == null) {
                        holder.progressBar.setVisibility(0);
                        holder.progressBar.start();
                        holder.downloadIcon.setVisibility(8);
                        holder.redPoint.setVisibility(8);
                        // The state is marked "downloading" before the dialog opens. The
                        // stop_sleep_timer broadcast is paired with start_sleep_timer in the
                        // dialog's dismiss listener.
                        PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).edit().putString("frame_" + frameIndex, "downloading").apply();
                        OnlineFrameEffectAdapter.this.showDownloadDialog(holder, position, frameIndex);
                        OnlineFrameEffectAdapter.this.context.sendBroadcast(new Intent("stop_sleep_timer"));
                        // Starting a download of a frame above 15 permanently hides its red dot.
                        if(frameIndex > 15) {
                            PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).edit().putString("frame_red_point_" + frameIndex, "clear").apply();
                        }
                    }
                } else {
                    // Showing the toast is wrapped in a try block so that a failure there cannot
                    // crash the click handler.
                    try {
                        Toast.makeText(OnlineFrameEffectAdapter.this.context, "No network", 0).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Builds the download dialog for one frame and starts the request. The request's callbacks and
     * the dialog's buttons all restore the row through the holder and the "frame_N" preference,
     * and cancel by the position tag.
     */
    private void showDownloadDialog(final OnlineFrameEffectAdapter.EffectHolder holder, final int position, final int frameIndex) {
        // Start time of the download, used on completion to report how many whole seconds it took.
        final long startTime = System.currentTimeMillis();
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this.context, R.style.DialogTheme);
        View dialogView = View.inflate(this.context, R.layout.dialog_download, (ViewGroup)null);
        ImageView closeAdButton = (ImageView)dialogView.findViewById(R.id.close_ad);
        ImageView logoImage = (ImageView)dialogView.findViewById(R.id.logo);
        final FrameLayout closeLayout = (FrameLayout)dialogView.findViewById(R.id.close);
        final TextView contentText = (TextView)dialogView.findViewById(R.id.content);
        final NumberProgressBar numberBar = (NumberProgressBar)dialogView.findViewById(R.id.number_bar);
        LinearLayout adLayout = (LinearLayout)dialogView.findViewById(R.id.ad_layout);
        FrameLayout frameAdLayout = (FrameLayout)dialogView.findViewById(R.id.frame_ad_layout);
        View divider = dialogView.findViewById(R.id.divider);
        final ImageView primeBanner = (ImageView)dialogView.findViewById(R.id.prime_banner);
        builder.setView(dialogView);
        // Stored in the field so that the callbacks and clearStaleDownloads can dismiss it later.
        this.dialog = builder.create();
        // The back key can cancel the dialog but touches outside it cannot; cancelling still runs
        // the dismiss listener below, which aborts the download.
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        // The dialog logo uses the same per-frame thumbnail URL as the grid row.
        if(NetWorkUtils.useCnServer) {
            Glide.b(this.context).a("http://203.0.113.10/camera/s10_camera/frame_thumbnail/frame_sticker_" + frameIndex + ".png").a(DiskCacheStrategy.ALL).d().e().a(0.5F).a(logoImage);
        } else {
            Glide.b(this.context).a("http://203.0.113.20/camera/s10_camera/frame_thumbnail/frame_sticker_" + frameIndex + ".png").a(DiskCacheStrategy.ALL).d().e().a(0.5F).a(logoImage);
        }

        // A request is made only when downloadUrls has an entry at this position. For example,
        // with 10 URLs and position 12 the dialog shows with no download, and closing it resets
        // the row.
        if(this.downloadUrls.size() > 0 && this.downloadUrls.size() > position) {
            boolean isPrime = false;
            // Prime users get no ad area, a plain close control instead of the ad close button,
            // and nativeAdShown set to false.
            if(PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_prime_month", false)) {
                isPrime = true;
            }

            if(isPrime) {
                closeAdButton.setVisibility(8);
                frameAdLayout.setVisibility(8);
                divider.setVisibility(8);
                closeLayout.setVisibility(0);
                this.nativeAdShown = false;
            }

            // The tag is the row position, not the frame number. Every cancelTag call uses
            // Integer.valueOf(position) so that it matches this tag.
            GetRequest request = (GetRequest)OkGo.get(SecretUtils.decrypt(this.downloadUrls.get(position))).tag(position);
            final ImageView bannerView = primeBanner;
            // The zip is written as frame_N.zip in an "scamera" folder inside the public Downloads
            // directory, and it is deleted after it is extracted or after the request fails.
            request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "scamera", "frame_" + frameIndex + ".zip") {
                // On success the code extracts the zip, marks the frame "downloaded", deletes the
                // zip, clears serverBusy, then selects the frame and notifies the listener the
                // same way a tap on a downloaded frame does.
                public void onSuccess(Response<File> response) {
                    if(response.isSuccessful()) {
                        if(!OnlineFrameEffectAdapter.this.nativeAdShown) {
                            OnlineFrameEffectAdapter.this.dialog.dismiss();
                        } else {
                            bannerView.setVisibility(0);
                        }

                        holder.progressBar.setVisibility(8);
                        holder.progressBar.stop();
                        // The frame_N folder built below under effectDir must be where this
                        // extraction puts its files; otherwise the next bind finds no folder and
                        // clears the state again.
                        HardCodeHelper.extractResources(OnlineFrameEffectAdapter.this.context, response.body().getAbsolutePath(), "frame_" + frameIndex);
                        PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).edit().putString("frame_" + frameIndex, "downloaded").apply();
                        File zipFile = response.body();
                        if(zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }

                        // A successful download clears the busy flag, so the slow-download toast
                        // will not show on the next attempt.
                        NetWorkUtils.serverBusy = false;
                        File frameDir = new File(OnlineFrameEffectAdapter.this.effectDir + File.separator + "frame_" + frameIndex);
                        OnlineFrameEffectAdapter.this.selectedPosition = position;
                        HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("frame_" + frameIndex, 3, frameDir.getPath(), "frame_" + frameIndex, "effect");
                        if(OnlineFrameEffectAdapter.this.listener != null) {
                            OnlineFrameEffectAdapter.this.listener.onEffectChanged(item);
                        }

                        OnlineFrameEffectAdapter.this.notifyDataSetChanged();
                    }
                }

                // On failure the code dismisses the dialog unless an ad is shown, cancels the tag,
                // restores the download icon, clears the state and deletes any partial zip. It
                // then reports analytics and redirects future downloads to the backup list.
                public void onError(Response<File> response) {
                    super.onError(response);
                    bannerView.setVisibility(8);
                    if(!OnlineFrameEffectAdapter.this.nativeAdShown) {
                        OnlineFrameEffectAdapter.this.dialog.dismiss();
                    }

                    contentText.setText(OnlineFrameEffectAdapter.this.context.getResources().getString(R.string.error));
                    OkGo.getInstance().cancelTag(Integer.valueOf(position));
                    holder.progressBar.setVisibility(8);
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(0);
                    holder.redPoint.setVisibility(8);
                    PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).edit().putString("frame_" + frameIndex, (String)null).apply();
                    File zipFile = response.body();
                    if(zipFile != null && zipFile.exists()) {
                        zipFile.delete();
                    }

                    // The event name depends on the server flag and on whether the failing URL
                    // contains a fixed marker substring. The event parameters come from
                    // NetWorkUtils.eventParam.
                    if(NetWorkUtils.useCnServer) {
                        if(OnlineFrameEffectAdapter.this.downloadUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                            MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "download_from_cn_server_timeout_para", NetWorkUtils.eventParam);
                        } else {
                            MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "download_from_us_server_timeout_para", NetWorkUtils.eventParam);
                        }
                    } else {
                        MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "download_from_us_server_timeout_para", NetWorkUtils.eventParam);
                    }

                    // Switch to the backup URL list for the next download attempt
                    if(NetWorkUtils.useCnServer) {
                        OnlineFrameEffectAdapter.this.downloadUrls = NetWorkUtils.cnBackupFrameUrls;
                    } else {
                        OnlineFrameEffectAdapter.this.downloadUrls = NetWorkUtils.usBackupFrameUrls;
                    }

                    // With serverBusy set, a later download that takes more than 30 seconds also
                    // shows the "server is busy" toast.
                    NetWorkUtils.serverBusy = true;
                    OnlineFrameEffectAdapter.this.notifyDataSetChanged();
                }

                // Reports progress as a rounded percentage of totalSize; for example, 512 of 2048
                // bytes gives 0.25 × 100 = 25.
                public void downloadProgress(Progress progress){
                    super.downloadProgress(progress);
                    int percent = Math.round((float)progress.currentSize * 1.0F / (float)progress.totalSize * 1.0F * 100.0F);
                    numberBar.setProgress(percent);
                    // When the whole file has arrived, the elapsed whole seconds are reported: 0
                    // to 30 are sent as their exact value, and anything longer is sent as "31".
                    // For example, 45 s falls in the "31" bucket and then triggers the slow-server
                    // handling below.
                    if(progress.currentSize == progress.totalSize) {
                        contentText.setText(OnlineFrameEffectAdapter.this.context.getResources().getString(R.string.downloaded));
                        long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000L;
                        if(elapsedSeconds <= 30L) {
                            MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "download_time_live_sticker_para", String.valueOf(elapsedSeconds));
                        } else {
                            MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "download_time_live_sticker_para", "31");
                            // The busy toast appears only if an earlier failure or slow download
                            // already set serverBusy.
                            if(NetWorkUtils.serverBusy) {
                                try {
                                    Toast.makeText(OnlineFrameEffectAdapter.this.context, "The server is busy, please try later", 0).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if(NetWorkUtils.useCnServer) {
                                if(OnlineFrameEffectAdapter.this.downloadUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                    MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "download_from_cn_server_timeout_para", NetWorkUtils.eventParam);
                                } else {
                                    MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "download_from_us_server_timeout_para", NetWorkUtils.eventParam);
                                }
                            } else {
                                MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "download_from_us_server_timeout_para", NetWorkUtils.eventParam);
                            }

                            // Swapping the list affects only requests built later; the current
                            // download continues from its original URL.
                            if(NetWorkUtils.useCnServer) {
                                OnlineFrameEffectAdapter.this.downloadUrls = NetWorkUtils.cnBackupFrameUrls;
                            } else {
                                OnlineFrameEffectAdapter.this.downloadUrls = NetWorkUtils.usBackupFrameUrls;
                            }

                            NetWorkUtils.serverBusy = true;
                        }
                    }
                }

            });
        }

        // Closing the ad cancels the request, restores the row's download icon and clears its
        // state. When an ad was shown, every third such close resets the shared counter and opens
        // the prime screen.
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OnlineFrameEffectAdapter.this.dialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(8);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(0);
                holder.redPoint.setVisibility(8);
                PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).edit().putString("frame_" + frameIndex, (String)null).apply();
                OnlineFrameEffectAdapter.this.notifyDataSetChanged();
                if(OnlineFrameEffectAdapter.this.nativeAdShown) {
                    MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "close_native_ad");
                    ++CameraSAdUtils.nativeAdCloseCount;
                    if(CameraSAdUtils.nativeAdCloseCount == 3) {
                        CameraSAdUtils.nativeAdCloseCount = 0;
                        OnlineFrameEffectAdapter.this.context.sendBroadcast(new Intent("show_prime_view"));
                        MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "native_ad_enter_prime");
                    }
                }

            }
        });
        // Behaves the same as the ad close button, and shares the same nativeAdCloseCount counter
        // in CameraSAdUtils.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OnlineFrameEffectAdapter.this.dialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(8);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(0);
                holder.redPoint.setVisibility(8);
                PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).edit().putString("frame_" + frameIndex, (String)null).apply();
                OnlineFrameEffectAdapter.this.notifyDataSetChanged();
                if(OnlineFrameEffectAdapter.this.nativeAdShown) {
                    MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "close_native_ad");
                    ++CameraSAdUtils.nativeAdCloseCount;
                    if(CameraSAdUtils.nativeAdCloseCount == 3) {
                        CameraSAdUtils.nativeAdCloseCount = 0;
                        OnlineFrameEffectAdapter.this.context.sendBroadcast(new Intent("show_prime_view"));
                        MobclickAgent.onEvent(OnlineFrameEffectAdapter.this.context, "native_ad_enter_prime");
                    }
                }

            }
        });
        // The banner becomes visible only after a successful download while an ad is shown;
        // tapping it closes the dialog and opens the prime screen.
        primeBanner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OnlineFrameEffectAdapter.this.dialog.dismiss();
                OnlineFrameEffectAdapter.this.context.sendBroadcast(new Intent("show_prime_view"));
            }
        });
        // Runs on every dismissal of the dialog, including the ones made by success, error and
        // clearStaleDownloads. It hides the banner, cancels the tag, resets the row and clears the
        // state, then restarts the sleep timer stopped when the download began.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                primeBanner.setVisibility(8);
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(8);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(0);
                holder.redPoint.setVisibility(8);
                PreferenceManager.getDefaultSharedPreferences(OnlineFrameEffectAdapter.this.context).edit().putString("frame_" + frameIndex, (String)null).apply();
                OnlineFrameEffectAdapter.this.notifyDataSetChanged();
                OnlineFrameEffectAdapter.this.context.sendBroadcast(new Intent("start_sleep_timer"));
            }
        });

        // The request has already started before show() runs. If showing or sizing throws, the
        // exception is printed and the download keeps running without a visible dialog.
        try {
            this.dialog.show();
            WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
            // The window is 326 dp wide, with a height of -2 (WRAP_CONTENT) and a gravity of 17
            // (CENTER).
            attributes.width = Math.round(DensityUtil.dp2px(this.context, 326.0F));
            attributes.height = -2;
            attributes.gravity = 17;
            this.dialog.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The row count comes from NetWorkUtils.frameCount and does not depend on downloadUrls, which
     * is why showDownloadDialog checks the list size first.
     */
    public int getItemCount() {
        return NetWorkUtils.frameCount;
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when there is no context or no active network, and otherwise reports whether
     * the active network is available.
     */
    private boolean isNetworkAvailable(Context context) {
        if(context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null ? networkInfo.isAvailable() : false;
        } else {
            return false;
        }
    }

    /**
     * Clears the highlight from every row; the click handler also calls this when a downloaded
     * frame's folder has disappeared.
     */
    public void resetSelection() {
        this.selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    /**
     * Highlights the given row; unlike a tap, it does not notify the listener.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    /**
     * For every frame whose state is null or "downloading", the code clears the state and cancels
     * the request tagged with its row position i, not the frame number i+1. Frames marked
     * "downloaded" are left alone. It then dismisses any open dialog, which also runs its dismiss
     * listener, and refreshes every row.
     */
    public void clearStaleDownloads() {
        for(int i = 0; i < NetWorkUtils.frameCount; ++i) {
            String state = PreferenceManager.getDefaultSharedPreferences(this.context).getString("frame_" + (i + 1), (String)null);
            if(state == null) {
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("frame_" + (i + 1), (String)null).apply();
                OkGo.getInstance().cancelTag(Integer.valueOf(i));
            } else if(state != null && state.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("frame_" + (i + 1), (String)null).apply();
                OkGo.getInstance().cancelTag(Integer.valueOf(i));
            }
        }

        if(this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        this.notifyDataSetChanged();
    }

    /**
     * The list is chosen by the server flag at the time of this call and stored by reference. A
     * later change to useCnServer does not switch lists until setUrls runs again or a failure
     * swaps in a backup list.
     */
    public void setUrls(ArrayList<String> cnUrls, ArrayList<String> usUrls) {
        if(NetWorkUtils.useCnServer) {
            this.downloadUrls = cnUrls;
        } else {
            this.downloadUrls = usUrls;
        }

        this.notifyDataSetChanged();
    }

    /**
     * Receives the item for a frame that was just selected, either by a tap on a downloaded frame
     * or after a successful download.
     */
    public interface OnEffectChangeListener {
        void onEffectChanged(HardCodeData.EffectOnLineItem item);
    }

    /**
     * Holder views are filled once by createEffectHolder and later changed by binding, by the
     * click handler and by the download callbacks, which all keep a reference to the holder.
     */
    class EffectHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout rootLayout;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeBadge;

        public EffectHolder(View itemView) {
            super(itemView);
        }
    }
}
