/*
 * Shows a grid of downloadable glasses effects, and downloads, unpacks and selects them when
 * tapped. bindHolder draws each cell from a thumbnail URL, the per-item status string in default
 * SharedPreferences ("glasses_N": "downloading", "downloaded" or null) and the presence of the
 * folder effectDir/glasses_N. A tap on a ready item selects it; otherwise it opens the dialog from
 * showDownloadDialog. That dialog runs an OkGo request tagged with the adapter position, unzips
 * the file and passes the new item to OnEffectChangeListener. The shared state is
 * selectedPosition, the single dialog field and the urls list, which is indexed by position and
 * swapped to a spare list after slow or failed downloads.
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
 * Item N in the UI is position N-1; every preference key, thumbnail URL and folder name uses index
 * = position + 1, while request tags and urls use the raw position.
 */
public class OnlineGlassesEffectAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Root folder that holds one extracted folder per downloaded effect, named glasses_N; a folder
     * that exists here is what marks an item as downloaded.
     */
    private File effectDir;

    /**
     * Receives the effect chosen by a tap or by a finished download; it may be null, and every
     * call site checks for that.
     */
    private OnEffectChangeListener listener;

    /**
     * 当前选中的effect position
     */
    public int selectedPosition = -1;

    /**
     * Holds only the most recent download dialog, so resetDownloadStates can dismiss only the one
     * opened last.
     */
    private Dialog dialog;

    /**
     * Chooses what a finished or failed download does to the dialog: when false the dialog is
     * dismissed, and when true it stays open and the close handlers count closes.
     */
    private boolean nativeAdShown = false;

    /**
     * Download addresses indexed by adapter position, replaced by setUrls or by the spare lists in
     * NetWorkUtils; a position at or beyond its size gets a dialog but no request.
     */
    private ArrayList<String> urls = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EffectHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Only resolves the effect folder path here; the urls list stays empty until setUrls fills it,
     * so no download can start before that.
     */
    public OnlineGlassesEffectAdapter(Context context) {
        this.context = context;
        effectDir = new File(DemoConstants.getOnlineEffectDir());
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Inflates one cell and caches its child views in the holder so bindHolder does no lookups
     * while binding.
     */
    public EffectHolder createHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);
        EffectHolder holder = new EffectHolder(v);

        holder.thumbImage = (ImageView) v.findViewById(R.id.effect_thumb_image);
        holder.rootLayout = (FrameLayout) v.findViewById(R.id.effect_root);
        holder.imagePanel = (FrameLayout) v.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView) v.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading) v.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView) v.findViewById(R.id.download_progress);
        holder.redPoint = v.findViewById(R.id.red_point);
        holder.primeIcon = (ImageView) v.findViewById(R.id.prime_video);

        return holder;
    }

    /**
     * The cell's status is derived from disk on every bind, so an item whose folder was deleted
     * falls back to the not-downloaded look.
     */
    public void bindHolder(final EffectHolder holder, final int position) {
        // Falls back to the preview activity instance when no context was given, because every
        // preference read below needs a context.
        if (context == null) {
            context = CameraPreviewActivity.getInstance();
        }

        // Example: position 0 binds glasses_sticker_1.png, the key "glasses_1" and the folder
        // effectDir/glasses_1.
        final int index = position + 1;

        // The thumbnail host follows NetWorkUtils.useCnServer; both branches differ only in the
        // host and cache with DiskCacheStrategy.ALL.
        if (NetWorkUtils.useCnServer) {
            Glide.b(context)
                    .a("http://203.0.113.10/camera/s10_camera/glasses_thumbnail/glasses_sticker_" + index + ".png")
                    .a(DiskCacheStrategy.ALL)
                    .d()
                    .e()
                    .a(R.drawable.ic_smile)
                    .b(R.drawable.ic_smile)
                    .a(0.2f)
                    .a(holder.thumbImage);
        } else {
            Glide.b(context)
                    .a("http://203.0.113.20/camera/s10_camera/glasses_thumbnail/glasses_sticker_" + index + ".png")
                    .a(DiskCacheStrategy.ALL)
                    .d()
                    .e()
                    .a(R.drawable.ic_smile)
                    .b(R.drawable.ic_smile)
                    .a(0.2f)
                    .a(holder.thumbImage);
        }

        // Only the cell at selectedPosition gets the highlight; -1 matches no cell, so nothing is
        // highlighted.
        if (position == selectedPosition) {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.imagePanel.setBackgroundResource(0);
        }

        // Users with either the remove-ad or the monthly-prime flag never see the prime badge.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
            holder.primeIcon.setVisibility(View.GONE);
        } else {
            // Positions 2, 7, 11 and 12 (glasses_3, _8, _12 and _13) are the items that the click
            // handler also routes to the prime screen.
            if (position == 2 || position == 7 || position == 11 || position == 12) {
                holder.primeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.primeIcon.setVisibility(View.GONE);
            }
        }

        // Rewrites the stored status from the disk check, so a "downloaded" key without its folder
        // becomes null and vice versa.
        File file = new File(effectDir + File.separator + "glasses_" + index);
        if (file.exists() && file.isDirectory()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, "downloaded").apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, null).apply();
        }

        // Reads the status back through the same preferences, so the three display states below
        // follow the value just written.
        String status = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + index, null);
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

            // Items after the 15th show a red dot until their first download tap sets
            // "glasses_red_point_N" to "clear"; items 1 to 15 never change the dot here.
            if (index > 15) {
                String isClick = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_red_point_" + index, "");
                if (isClick.equals("clear")) {
                    holder.redPoint.setVisibility(View.GONE);
                } else {
                    holder.redPoint.setVisibility(View.VISIBLE);

                }
            }
        }

        // The handler reads the status again on each tap rather than using the value from bind
        // time, because a download may have changed it since.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String status = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + index, null);
                File file = new File(effectDir + File.separator + "glasses_" + index);
                // A "downloaded" status is trusted only when the folder still exists; otherwise
                // the status is cleared and any selection is dropped.
                if (status != null && status.equals("downloaded")) {
                    //如果文件已经下载，直接选中
                    if (file.exists() && file.isDirectory()) {
                        // The selected item is built from the folder path, and
                        // notifyDataSetChanged moves the highlight to this cell.
                        selectedPosition = position;
                        HardCodeData.EffectOnLineItem effectData = new HardCodeData.EffectOnLineItem("glasses_" + index, 3,
                                file.getPath(), "glasses_" + index, "effect");

                        if (listener != null) {
                            listener.onEffectSelected(effectData);
                        }
                        notifyDataSetChanged();
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, null).apply();
                        clearSelection();
                    }
                } else {
                    //如果文件未下载，联网去下载
                    //检查网络是否可用，可用才进行下载，不可用直接弹网络错误提示
                    if (isNetworkAvailable(context)) {
                        // For users without the remove-ad or prime flag, the prime-only positions
                        // open the prime screen and return before any download starts; other
                        // positions are logged and go on.
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                            if (position == 2 || position == 7 || position == 11 || position == 12) {
                                context.sendBroadcast(new Intent("show_prime_view"));
                                MobclickAgent.onEvent(context, "prime_sticker_click");
                                return;
                            } else {
                                MobclickAgent.onEvent(context, "ad_sticker_click");
                                boolean isUnlock = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_glasses_" + position, false);
                            }
                        }
                        // Only a null status starts a download, so a tap on an item already marked
                        // "downloading" does nothing.
                        if (status == null) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.start();
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.redPoint.setVisibility(View.GONE);
                            // The "downloading" mark is written before the dialog opens; the
                            // dialog's dismiss handler writes null again.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, "downloading").apply();

                            showDownloadDialog(holder, position, index);

                            // Paired with the "start_sleep_timer" broadcast sent from the dialog's
                            // dismiss handler, so the sleep timer is paused only while a download
                            // dialog is open.
                            context.sendBroadcast(new Intent("stop_sleep_timer"));

                            if (index > 15) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_red_point_" + index, "clear").apply();
                            }
                        }
                    } else {
                        // The toast is wrapped because the context may be no longer able to show
                        // one; a failure is only printed.
                        try {
                            Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds and shows the progress dialog and starts the download for one item; the holder,
     * position and index are captured by every callback, so the cell updated later is the one
     * bound when the tap happened.
     */
    private void showDownloadDialog(final EffectHolder holder, final int position, final int index) {
        // Start time for the duration reported when the download reaches its full size.
        final long startTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);

        final View view = View.inflate(context, R.layout.dialog_download, null);
        ImageView closeAd = (ImageView) view.findViewById(R.id.close_ad);
        final ImageView logo = (ImageView) view.findViewById(R.id.logo);
        final FrameLayout close = (FrameLayout) view.findViewById(R.id.close);
        final TextView content = (TextView) view.findViewById(R.id.content);
        final NumberProgressBar numberBar = (NumberProgressBar) view.findViewById(R.id.number_bar);
        final LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        final FrameLayout frameAdLayout = (FrameLayout) view.findViewById(R.id.frame_ad_layout);
        final View divider = view.findViewById(R.id.divider);
        final ImageView primeBanner = (ImageView) view.findViewById(R.id.prime_banner);

        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(true);
        // Back can close the dialog but a touch outside cannot; either way the dismiss listener
        // below resets the cell.
        dialog.setCanceledOnTouchOutside(false);

        // The dialog logo is the same thumbnail as the cell, from the same host choice, with a
        // different number passed to the final load call.
        if (NetWorkUtils.useCnServer) {
            Glide.b(context)
                    .a("http://203.0.113.10/camera/s10_camera/glasses_thumbnail/glasses_sticker_" + index + ".png")
                    .a(DiskCacheStrategy.ALL)
                    .d()
                    .e()
                    .a(0.5f)
                    .a(logo);
        } else {
            Glide.b(context)
                    .a("http://203.0.113.20/camera/s10_camera/glasses_thumbnail/glasses_sticker_" + index + ".png")
                    .a(DiskCacheStrategy.ALL)
                    .d()
                    .e()
                    .a(0.5f)
                    .a(logo);
        }

        // The size check guards urls.get(position); with an empty or short list the dialog still
        // shows but no request starts.
        if (urls.size() > 0 && urls.size() > position) {
            // Remove-ad and prime users get the plain close button instead of the ad close button
            // and ad frame.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                //关闭广告的用户看不到广告，直接快速下载
                closeAd.setVisibility(View.GONE);
                frameAdLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                nativeAdShown = false;
            }

            ((GetRequest) OkGo.get(SecretUtils.decrypt(urls.get(position))).tag(position))
                    .execute(new FileCallback(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "scamera",
                            "glasses_" + index + ".zip") {
                        // The downloaded zip goes to the public Downloads/scamera folder as
                        // glasses_N.zip; the entry from urls passes through SecretUtils.decrypt to
                        // form the request address, and the request is tagged with position so
                        // every close path can cancel it.
                        @Override
                        public void onSuccess(Response<File> response) {
                            // Success unpacks the zip, marks the item downloaded, deletes the zip
                            // and selects the new effect, in that order, so the listener only sees
                            // a folder that is already extracted.
                            if (response.isSuccessful()) {
                                if (!nativeAdShown) {
                                    dialog.dismiss();
                                } else {
                                    primeBanner.setVisibility(View.VISIBLE);
                                }

                                holder.progressBar.setVisibility(View.GONE);
                                holder.progressBar.stop();

                                // Extracts into a target named glasses_N, the same name bindHolder
                                // and the selected item use under effectDir.
                                HardCodeHelper.extractResources(context, response.body().getAbsolutePath(), "glasses_" + index);

                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, "downloaded").apply();

                                // The zip is removed once extracted; only the extracted folder
                                // marks the item as downloaded.
                                File origin = response.body();
                                if (origin != null && origin.exists()) {
                                    origin.delete();
                                }

                                // A good download clears the shared timeout flag, so the next slow
                                // download won't show the server-busy toast.
                                NetWorkUtils.isServerTimeout = false;

                                File file = new File(effectDir + File.separator + "glasses_" + index);
                                selectedPosition = position;
                                HardCodeData.EffectOnLineItem effectData = new HardCodeData.EffectOnLineItem("glasses_" + index, 3,
                                        file.getPath(), "glasses_" + index, "effect");
                                if (listener != null) {
                                    listener.onEffectSelected(effectData);
                                }
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(Response<File> response) {
                            // A failed request resets the cell, clears the status and deletes any
                            // partial file, so the next tap starts again from scratch.
                            super.onError(response);
                            primeBanner.setVisibility(View.GONE);
                            if (!nativeAdShown) {
                                dialog.dismiss();
                            }
                            content.setText(context.getResources().getString(R.string.error));
                            // Cancelling by tag stops any request still running for this position.
                            OkGo.getInstance().cancelTag(position);

                            holder.progressBar.setVisibility(View.GONE);
                            holder.progressBar.stop();
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.redPoint.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, null).apply();

                            File origin = response.body();
                            if (origin != null && origin.exists()) {
                                origin.delete();
                            }

                            //这里还需要区分具体报错
                            if (NetWorkUtils.useCnServer && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.eventLabel);
                            } else {
                                MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.eventLabel);
                            }
                            // Later downloads in this adapter use the spare address list for the
                            // current server, indexed by the same positions.
                            if (NetWorkUtils.useCnServer) {
                                urls = NetWorkUtils.cnSpareUrls;
                            } else {
                                urls = NetWorkUtils.usSpareUrls;
                            }
                            NetWorkUtils.isServerTimeout = true;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            //progress.currentSize总下载大小accumulationSize
                            //progress.totalSize总大小totalSize
                            final int p = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100.0f);
                            // Percent is rounded from the byte counts: 512 of 2048 bytes gives 25.
                            // If totalSize is 0 the float division yields Infinity, or NaN when
                            // both sizes are 0, and Math.round turns those into Integer.MAX_VALUE
                            // or 0.
                            numberBar.setProgress(p);

                            // The duration report runs once, when the received size equals the
                            // total size, which is before onSuccess handles the file.
                            if (progress.currentSize == progress.totalSize) {
                                content.setText(context.getResources().getString(R.string.downloaded));
                                //需要记录下载时间，不是平均下载速度  多少秒下载完成
                                final long endTime = System.currentTimeMillis();
                                // Integer division truncates to whole seconds: 30,999 ms reports
                                // "30", while 45,300 ms gives 45 and is reported as "31".
                                final long costTime = (endTime - startTime) / 1000;
                                if (costTime <= 30) {
                                    MobclickAgent.onEvent(context, "download_time_live_sticker_para", String.valueOf(costTime));
                                } else {
                                    MobclickAgent.onEvent(context, "download_time_live_sticker_para", "31");
                                    // The busy toast needs the timeout flag to be still set from
                                    // an earlier slow or failed download; a download that succeeds
                                    // clears it.
                                    if (NetWorkUtils.isServerTimeout) {
                                        try {
                                            Toast.makeText(context, "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A download slower than 30 seconds is treated like a failure
                                    // for server choice: it sends the same event and switches urls
                                    // to the spare list, though the file still completes.
                                    if (NetWorkUtils.useCnServer && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                        MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.eventLabel);
                                    } else {
                                        MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.eventLabel);
                                    }
                                    if (NetWorkUtils.useCnServer) {
                                        urls = NetWorkUtils.cnSpareUrls;
                                    } else {
                                        urls = NetWorkUtils.usSpareUrls;
                                    }
                                    NetWorkUtils.isServerTimeout = true;
                                }
                            }
                        }
                    });
        }

        // Closing cancels the request and resets the cell and its status; the dismiss listener
        // repeats the same reset, so both paths leave the item ready for a new tap.
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, null).apply();
                notifyDataSetChanged();
                // Every third close while nativeAdShown is set resets the counter in
                // CameraSAdUtils and opens the prime screen. The counter is static, so it keeps
                // counting across dialogs.
                if (nativeAdShown) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                    CameraSAdUtils.closeAdCount++;

                    if (CameraSAdUtils.closeAdCount == 3) {
                        CameraSAdUtils.closeAdCount = 0;
                        context.sendBroadcast(new Intent("show_prime_view"));
                        MobclickAgent.onEvent(context, "native_ad_enter_prime");
                    }
                }
            }
        });

        // Same steps as the ad close button, for the plain close shown to remove-ad and prime
        // users.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, null).apply();
                notifyDataSetChanged();
                if (nativeAdShown) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                    CameraSAdUtils.closeAdCount++;

                    if (CameraSAdUtils.closeAdCount == 3) {
                        CameraSAdUtils.closeAdCount = 0;
                        context.sendBroadcast(new Intent("show_prime_view"));
                        MobclickAgent.onEvent(context, "native_ad_enter_prime");
                    }
                }
            }
        });

        // The banner is made visible only by a successful download while nativeAdShown is set.
        primeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.sendBroadcast(new Intent("show_prime_view"));
            }
        });

        // Runs on every dismiss, including the one after a successful download; because bindHolder
        // re-derives the status from the extracted folder, a finished item still shows as
        // downloaded after this reset.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                primeBanner.setVisibility(View.GONE);
                OkGo.getInstance().cancelTag(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, null).apply();
                notifyDataSetChanged();
                // Restarts the sleep timer that was stopped when the download began.
                context.sendBroadcast(new Intent("start_sleep_timer"));
            }
        });

        // The size is applied after show(), and any exception from showing or from the window is
        // printed rather than thrown.
        try {
            dialog.show();

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The dialog is 326 dp wide, converted to pixels and rounded, and as tall as its
            // content.
            int width = Math.round(DensityUtil.dp2px(context, 326f));

            lp.width = width;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The item count comes from the shared NetWorkUtils.glassesCount, and resetDownloadStates
     * loops over the same count.
     */
    @Override
    public int getItemCount() {
        return NetWorkUtils.glassesCount;
    }

    /**
     * Replaces any earlier listener; pass null to stop receiving selections.
     */
    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Called on the main-thread paths in this adapter after a tap on a downloaded item or after a
     * successful download and extraction.
     */
    public interface OnEffectChangeListener {
        void onEffectSelected(HardCodeData.EffectOnLineItem item);
    }

    /**
     * Plain view cache filled once by createHolder; downloadProgress is looked up but not updated
     * by this adapter.
     */
    class EffectHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout rootLayout;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeIcon;

        public EffectHolder(View v) {
            super(v);
        }
    }

    /**
     * 判断网络是否连接
     */
    private boolean isNetworkAvailable(Context context) {
        // Returns false for a null context and when there is no active network; otherwise it
        // returns what the active network reports for availability.
        if (context != null) {
            // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * -1 matches no position, so after the redraw no cell is highlighted.
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Any value is accepted; one outside 0 to getItemCount()-1 simply highlights nothing.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Cancels every request whose item isn't downloaded, using the loop index as the tag, which
     * matches the position tag set in showDownloadDialog. Items with the "downloaded" status are
     * left alone.
     */
    public void resetDownloadStates() {
        for (int i = 0; i < NetWorkUtils.glassesCount; i++) {
            String status = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + (i + 1), null);
            // Null and "downloading" both end as null with their requests cancelled, so no cell
            // stays stuck showing a spinner.
            if (status == null) {
                //未下载状态，做处理
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + (i + 1), null).apply();
                OkGo.getInstance().cancelTag(i);
            } else if (status != null && status.equals("downloading")) {
                //下载一半的文件，文件删除，状态置空
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + (i + 1), null).apply();
                OkGo.getInstance().cancelTag(i);
            }
        }
        // Dismissing fires the dialog's dismiss listener, which also resets that dialog's cell and
        // restarts the sleep timer.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the list matching the current server flag: originUrls for the CN server, copyUrls
     * otherwise. The list is stored as given and indexed by position.
     */
    public void setUrls(ArrayList<String> originUrls, ArrayList<String> copyUrls) {
        if (NetWorkUtils.useCnServer) {
            urls = originUrls;
        } else {
            urls = copyUrls;
        }
        notifyDataSetChanged();
    }
}
