/*
 * Shows downloadable summer sticker effects in a RecyclerView, where item N (position plus one) is
 * tracked by the shared-preference key summer_N holding null, "downloading" or "downloaded".
 * bindEffectHolder draws each thumbnail and derives that status from whether effectDir/summer_N
 * exists. A tap either selects an extracted effect and reports it through OnEffectChangeListener,
 * or opens showDownloadDialog, which fetches the zip from urls at the same position, extracts it
 * and selects it. setUrls must run before downloads can start, because urls starts empty and no
 * request is made without an entry for the position. Failed or slow downloads swap urls to a
 * backup list, and resetDownloadState cancels pending requests by their position tag.
 */
package com.camera.function.main.flyu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
 * 类描述：在线播放特效的adapter
 */
public class OnlineSummerEffectAdapter extends RecyclerView.Adapter {
    /**
     * Index of the highlighted item, or -1 for none; bindEffectHolder compares each position
     * against it to draw the selected background.
     */
    public int selectedPosition = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Only one view type exists, so every holder comes from createEffectHolder and this cast
        // always holds.
        bindEffectHolder((EffectHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createEffectHolder(viewGroup, i);
    }

    /**
     * Caches the item's child views, found once in createEffectHolder, so binding does no lookups.
     */
    class EffectHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout rootLayout, imgPanel;
        public ImageView downloadIcon;
        public RotateLoading loadingView;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeIcon; //Prime icon

        public EffectHolder(View itemView) {
            super(itemView);
        }
    }

   /**
    * Receives the item built for a chosen effect, with id summer_N, type 3 and the path of its
    * extracted folder; called both on tapping a downloaded item and after a download succeeds.
    */
   public interface OnEffectChangeListener {
        void onEffectSelected(HardCodeData.EffectOnLineItem effectItem);
    }

    private OnEffectChangeListener listener;
    private Context context;
    /**
     * Root folder holding one extracted summer_N subfolder per downloaded effect; whether that
     * subfolder exists decides the downloaded state.
     */
    private File effectDir;
    /**
     * Decides whether a finished download keeps the dialog open to show the banner, and whether
     * closing the dialog counts toward the prime prompt.
     */
    private boolean isNativeAd = false;
    /**
     * Encrypted download addresses indexed by zero-based position; empty until setUrls, and
     * replaced by a backup list after an error or a slow download.
     */
    private ArrayList<String> urls = new ArrayList<>();

    public OnlineSummerEffectAdapter(Context context) {
        this.context = context;
        effectDir = new File(DemoConstants.getOnlineEffectDir());
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Inflates one item layout and stores its child views in the holder; the view type argument is
     * not used.
     */
    public EffectHolder createEffectHolder(ViewGroup viewGroup, int type) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.online_effect_item_layout, viewGroup, false);
        EffectHolder effectHolder = new EffectHolder(itemView);
        effectHolder.thumbImage = (ImageView) itemView.findViewById(R.id.effect_thumb_image);
        effectHolder.rootLayout = (FrameLayout) itemView.findViewById(R.id.effect_root);
        effectHolder.imgPanel = (FrameLayout) itemView.findViewById(R.id.effect_img_panel);
        effectHolder.downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
        effectHolder.loadingView = (RotateLoading) itemView.findViewById(R.id.progress_bar);
        effectHolder.downloadProgress = (TextView) itemView.findViewById(R.id.download_progress);
        effectHolder.redPoint = (View) itemView.findViewById(R.id.red_point);
        effectHolder.primeIcon = (ImageView) itemView.findViewById(R.id.prime_video);
        return effectHolder;
    }

    public void bindEffectHolder(final EffectHolder holder, final int position) {
        // Falls back to the preview activity's instance when the adapter has no context, since
        // every step below needs one.
        if (context == null) {
            context = CameraPreviewActivity.getInstance();
        }
        // Items are numbered from 1: position 0 uses thumbnail summer_sticker_1 and key summer_1,
        // while request tags stay the zero-based position.
        final int effectNumber = position+1; // 第几个effect
        // The thumbnail host follows the region flag; both branches load the same file name with
        // full disk caching and the smile drawable as fallback.
        if (NetWorkUtils.isCnServer) {
            Glide.with(context).load("http://203.0.113.10/camera/s10_camera/summer_thumbnail/summer_sticker_"+effectNumber+".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .d()
                    .e()
                    .a(R.drawable.ic_smile)
                    .b(R.drawable.ic_smile)
                    .a(0.2f)
                    .into(holder.thumbImage);
        } else {
            Glide.with(context).load("http://203.0.113.20/camera/s10_camera/summer_thumbnail/summer_sticker_"+effectNumber+".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .d()
                    .e()
                    .a(R.drawable.ic_smile)
                    .b(R.drawable.ic_smile)
                    .a(0.2f)
                    .into(holder.thumbImage);
        }
        // A recycled holder may carry another item's highlight, so the background is set in both
        // branches.
        if (position == selectedPosition) {
            holder.imgPanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.imgPanel.setBackgroundResource(0);
        }

        // The premium marker shows only when neither ad removal nor the monthly prime flag is set;
        // these zero-based positions must match the ones checked in the click handler.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
            // 加载付费sticker图片
            if (position == 1 || position == 3 || position == 4 || position == 5 || position == 15 || position == 19) {
                holder.primeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.primeIcon.setVisibility(View.GONE);
            }
        } else {
            holder.primeIcon.setVisibility(View.GONE);
        }

        // Status is recomputed from disk on every bind: an existing summer_N folder marks it
        // downloaded, otherwise the key is cleared.
        File tmpDir = new File(effectDir + File.separator + "summer_" +effectNumber);
        if (tmpDir.exists() && tmpDir.isDirectory()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + effectNumber,  "downloaded").apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + effectNumber,  null).apply();
        }
        // apply() updates the in-memory preferences at once, so this read returns the value
        // written just above.
        String downloadStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("summer_" + effectNumber, null);
        if (downloadStatus != null && downloadStatus.equals("downloading")) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.loadingView.start();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else if (downloadStatus != null && downloadStatus.equals("downloaded")){
            holder.loadingView.setVisibility(View.GONE);
            holder.loadingView.stop();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            holder.loadingView.stop();
            holder.downloadIcon.setVisibility(View.VISIBLE);
            // Items above number 20 carry a new-item badge until summer_red_point_N is "clear",
            // which the click handler writes when their download starts; for 20 and below the red
            // point is not changed here.
            if (effectNumber > 20 ) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("summer_red_point_" + effectNumber, "").equals("clear")) {
                    holder.redPoint.setVisibility(View.GONE);
                } else {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            }
        }
        // The handler reads the status and folder again at tap time, since they may have changed
        // since this bind.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String downloadStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("summer_" + effectNumber,  null);
                File tmpDir = new File(effectDir + File.separator + "summer_" +effectNumber);
                // Both the stored status and the folder must agree before the effect is selected
                // and reported.
                if (downloadStatus != null && downloadStatus.equals("downloaded")) {
                    if (tmpDir.exists() && tmpDir.isDirectory()) {
                        selectedPosition = position;
                        File targetDir = tmpDir;
                        HardCodeData.EffectOnLineItem effectItem = new HardCodeData.EffectOnLineItem("summer_" +effectNumber, 3, targetDir.getPath(), "summer_" +effectNumber, "effect");
                        if (listener != null) {
                            listener.onEffectSelected(effectItem);
                        }
                        notifyDataSetChanged();
                    } else {
                        // Marked downloaded but the folder is gone: selection and status are
                        // cleared, so the next tap starts a fresh download.
                        resetSelection();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + effectNumber,  null).apply();
                    }
                } else {
                    if (isNetworkAvailable(context)) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                            // Premium items for non-paying users broadcast show_prime_view and
                            // return before any download starts.
                            if (position == 1 || position==3 || position==4 || position==5 || position == 15 || position == 19 ) {
                                context.sendBroadcast(new Intent("show_prime_view"));
                                MobclickAgent.onEvent(context, "prime_sticker_click");
                                return;
                            } else {
                                MobclickAgent.onEvent(context, "ad_sticker_click");
                                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_summer_"+position, false);
                            }
                        }
                        // Only a null status starts a download; a tap while the status is
                        // "downloading" does nothing, which stops a second request for the same
                        // item.
                        if (downloadStatus == null) {
                            holder.loadingView.setVisibility(View.VISIBLE);
                            holder.loadingView.start();
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.redPoint.setVisibility(View.GONE);
                            // Status is set before the dialog opens; the close buttons, the
                            // dismiss listener and errors write null back.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + effectNumber, "downloading").apply();
                            showDownloadDialog(holder, position, effectNumber);

                            // Pauses the sleep timer while the dialog is open; the dismiss
                            // listener broadcasts start_sleep_timer to resume it.
                            context.sendBroadcast(new Intent("stop_sleep_timer"));
                            // Starting a download is what clears the new-item badge for items
                            // above 20, so it stays hidden on later binds.
                            if (effectNumber > 20) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putString("summer_red_point_" + effectNumber, "clear").apply();
                            }
                        }
                    } else {
                        // Showing the toast is wrapped so an exception from it is only printed.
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
     * Most recent download dialog; each showDownloadDialog call replaces it, and
     * resetDownloadState dismisses it.
     */
    private Dialog dialog;

    /**
     * 显示下载dialog
     * @param holder
     */
    private void showDownloadDialog(final EffectHolder holder,final int position, final int effectNumber) {
        // Start time for the download duration reported when all bytes arrive.
        final long start = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        View view = View.inflate(context, R.layout.dialog_download, null);
        final ImageView close_ad = (ImageView) view.findViewById(R.id.close_ad);
        final ImageView logo = (ImageView) view.findViewById(R.id.logo);
        final FrameLayout close = (FrameLayout) view.findViewById(R.id.close);
        final TextView content = (TextView) view.findViewById(R.id.content);
        final NumberProgressBar number_bar = (NumberProgressBar) view.findViewById(R.id.number_bar);
        final LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        final FrameLayout photoLayout = (FrameLayout) view.findViewById(R.id.frame_ad_layout);
        final View divider = (View) view.findViewById(R.id.divider);
        final ImageView img_banner = (ImageView) view.findViewById(R.id.prime_banner);

        builder.setView(view);
        dialog = builder.create();
        // Back press closes the dialog but an outside touch does not; every way of closing it
        // reaches the dismiss listener below.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        if (NetWorkUtils.isCnServer)
            Glide.with(context).load("http://203.0.113.10/camera/s10_camera/summer_thumbnail/summer_sticker_" + effectNumber + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL).d().e().a(0.5f).into(logo);
        else
            Glide.with(context).load("http://203.0.113.20/camera/s10_camera/summer_thumbnail/summer_sticker_" + effectNumber + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL).d().e().a(0.5f).into(logo);
        // 开始下载
        if (urls.size() > 0 && urls.size() > position) {
            // Paying users get the plain close button instead of the ad close icon, ad area and
            // divider.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                    || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                close_ad.setVisibility(View.GONE);
                photoLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                isNativeAd = false;
            }

            // Runs only when urls has an entry for this position; otherwise the dialog shows with
            // no request. The address is decrypted, and the request is tagged with the zero-based
            // position, the same tag the close, dismiss, error and resetDownloadState paths
            // cancel.
            GetRequest request = (GetRequest) ((GetRequest) OkGo.get(SecretUtils.decrypt(urls.get(position)))
                    .tag(position));

            // Each item downloads to its own summer_N.zip under the cache's scamera folder, so
            // downloads of different items never share a file.
            request.execute(new FileCallback(context.getCacheDir().getAbsolutePath()+ File.separator+"scamera",
            "summer_" + effectNumber + ".zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        if (response.isSuccessful()) {
                            // Without the native ad the dialog closes at once; with it the dialog
                            // stays open and shows the prime banner.
                            if (!isNativeAd)
                                dialog.dismiss();
                            else
                                img_banner.setVisibility(View.VISIBLE);
                            holder.loadingView.setVisibility(View.GONE);
                            holder.loadingView.stop();
                            // Unpacks the zip under the name summer_N; targetDir below is
                            // effectDir/summer_N, the folder bindEffectHolder checks for the
                            // downloaded state.
                            HardCodeHelper.extractResources(context, response.body().getAbsolutePath(), "summer_" +effectNumber);
                            // The dismiss listener also writes null to this key; bindEffectHolder
                            // re-derives "downloaded" from the extracted folder on the next bind,
                            // so the item stays marked either way.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + effectNumber, "downloaded").apply();
                            // The zip is removed once extracted; only the folder is kept.
                            File zipFile = response.body();
                            if (zipFile != null && zipFile.exists()) {
                                zipFile.delete();
                            }
                            // A success clears the server-changed flag, so a later slow download
                            // does not show the busy toast.
                            NetWorkUtils.isServerChanged = false;
                            File targetDir = new File(effectDir+ File.separator + "summer_" +effectNumber);
                            // A finished download selects its effect right away, the same way a
                            // tap on a downloaded item does.
                            selectedPosition = position;
                            HardCodeData.EffectOnLineItem effectItem = new HardCodeData.EffectOnLineItem("summer_" +effectNumber, 3, targetDir.getPath(), "summer_" +effectNumber, "effect");
                            if (listener != null) {
                                listener.onEffectSelected(effectItem);
                            }
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        img_banner.setVisibility(View.GONE);
                        // The dialog stays open only with the native ad, and then shows the error
                        // text.
                        if (!isNativeAd) {
                            dialog.dismiss();
                        }
                        content.setText(context.getResources().getString(R.string.error));
                        // Cancels any request still running under this position's tag.
                        OkGo.getInstance().cancelTag(position);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.loadingView.stop();
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.redPoint.setVisibility(View.GONE);
                        // Clearing the status returns the item to its download icon, so a later
                        // tap retries.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + effectNumber, null).apply();
                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }
                        // The cn event is sent only when the region flag is set and the current
                        // address contains this marker; every other case is counted as the us
                        // event.
                        if (NetWorkUtils.isCnServer && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                            MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.timeoutLabel);
                        } else {
                            MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.timeoutLabel);
                        }
                        // 域名更换
                        if (NetWorkUtils.isCnServer)
                            urls = NetWorkUtils.cnBackupUrls;
                        else
                            urls = NetWorkUtils.usBackupUrls;
                        // Later downloads use the region's backup list, and the flag lets a slow
                        // download after the switch show the busy toast.
                        NetWorkUtils.isServerChanged = true;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);

                        // Percentage from bytes, in float so it does not truncate: 512 of 2048
                        // gives 0.25 × 100 = 25.
                        int total = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                        number_bar.setProgress(total);
                        // Equal sizes mean the whole file has arrived, so the dialog text changes
                        // to downloaded and the time is recorded.
                        if (progress.currentSize == progress.totalSize) {
                            content.setText(context.getResources().getString(R.string.downloaded));

                            long end = System.currentTimeMillis();
                            // Whole seconds by integer division: 30999 ms gives 30 and is reported
                            // as "30"; 31000 ms or more goes to the "31" bucket.
                            long duration = (end - start) / 1000;
                            if (duration <= 30) {
                                MobclickAgent.onEvent(context, "download_time_live_sticker_para",
                                        String.valueOf(duration));
                            } else {
                                MobclickAgent.onEvent(context, "download_time_live_sticker_para",
                                        "31");
                                // The busy toast shows only when the backup list is already in use
                                // and the download is still slow.
                                if (NetWorkUtils.isServerChanged) {
                                    try {
                                        Toast.makeText(context, "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (NetWorkUtils.isCnServer && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                    MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.timeoutLabel);
                                } else {
                                    MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.timeoutLabel);
                                }
                                // 域名更换
                                if (NetWorkUtils.isCnServer)
                                    urls = NetWorkUtils.cnBackupUrls;
                                else
                                    urls = NetWorkUtils.usBackupUrls;
                                NetWorkUtils.isServerChanged = true;
                            }
                        }
                    }
                });
        }

        // Cancels the download and resets the item the same way the dismiss listener does, then
        // counts the close toward the prime prompt.
        close_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                holder.loadingView.setVisibility(View.GONE);
                holder.loadingView.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + effectNumber, null).apply();
                notifyDataSetChanged();
                // Closes with the native ad showing are counted in a static counter: the first two
                // only increment it, and the third sends show_prime_view and resets it to 0.
                if (isNativeAd) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                    CameraSAdUtils.nativeAdCloseCount++;
                    // 进入prime
                    if (CameraSAdUtils.nativeAdCloseCount == 3) {
                        CameraSAdUtils.nativeAdCloseCount = 0;
                        context.sendBroadcast(new Intent("show_prime_view"));
                        MobclickAgent.onEvent(context, "native_ad_enter_prime");
                    }
                }
            }
        });
        // The plain close button behaves like the ad close icon: it cancels the request, resets
        // the item and counts native ad closes.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                holder.loadingView.setVisibility(View.GONE);
                holder.loadingView.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + effectNumber, null).apply();
                notifyDataSetChanged();
                if (isNativeAd) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                    CameraSAdUtils.nativeAdCloseCount++;
                    if (CameraSAdUtils.nativeAdCloseCount == 3) {
                        CameraSAdUtils.nativeAdCloseCount = 0;
                        context.sendBroadcast(new Intent("show_prime_view"));
                        MobclickAgent.onEvent(context, "native_ad_enter_prime");
                    }
                }
            }
        });

        // The prime banner closes the dialog, which runs the reset in the dismiss listener, then
        // opens the prime screen.
        View.OnClickListener primeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                context.sendBroadcast(new Intent("show_prime_view"));
            }
        };

        img_banner.setOnClickListener(primeListener);

        // Runs on every dismissal: back press, the close buttons, the banner, an error and a
        // successful download. It cancels the request, clears the status, refreshes the list and
        // resumes the sleep timer paused in the click handler.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                img_banner.setVisibility(View.GONE);
                OkGo.getInstance().cancelTag(position);
                holder.loadingView.setVisibility(View.GONE);
                holder.loadingView.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + effectNumber, null).apply();
                notifyDataSetChanged();
                context.sendBroadcast(new Intent("start_sleep_timer"));
            }
        });
        // The window is resized after show(), to 326 dp converted to pixels, with wrapped height
        // and centred; any exception from showing or sizing is printed and ignored.
        try {
            dialog.show();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = Math.round(DensityUtil.dip2px(context, 326f));
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from NetWorkUtils.summerEffectCount, not from urls, so a position with
        // no address opens the dialog without a download.
        return NetWorkUtils.summerEffectCount;
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false for a null context or when there is no active network, otherwise whether that
     * network is available.
     */
    private boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Clears the highlight and redraws every item.
     */
    public void resetSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Highlights the given position from outside the adapter and redraws every item.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * 恢复特效的下载状态(没下载完，将其变为初始状态)
     */
    public void resetDownloadState() {
        // Walks every item: a null or "downloading" status is cleared and its request tag i is
        // cancelled, which matches the zero-based tag used by showDownloadDialog; a downloaded
        // item is left alone.
        int num = NetWorkUtils.summerEffectCount;
        for (int i = 0; i < num; ) {
            int effectIndex = i + 1;
            String downloadStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("summer_" + effectIndex, null);
            if (downloadStatus == null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + effectIndex, null).apply();
                OkGo.getInstance().cancelTag(i);
            } else if (downloadStatus != null && downloadStatus.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + effectIndex, null).apply();
                OkGo.getInstance().cancelTag(i);
            }
            i = i + 1;
        }
        // Dismissing an open dialog also runs its listener, which clears that item's status and
        // resumes the sleep timer.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        notifyDataSetChanged();
    }

    /**
     * Keeps only the list for the current region flag, read when this is called, and redraws so
     * items use the new addresses.
     */
    public void setUrls(ArrayList<String> url, ArrayList<String> url1) {
        if (NetWorkUtils.isCnServer)
            urls = url;
        else
            urls = url1;
        notifyDataSetChanged();
    }

}
