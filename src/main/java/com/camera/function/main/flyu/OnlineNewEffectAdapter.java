/*
 * Shows a list of downloadable online effects, downloads a chosen one while a dialog shows
 * progress, and reports selected effects to a listener. setEffectLists picks the CN or US URL and
 * thumbnail lists by NetWorkUtils.isChina and derives each effect's name from its decrypted
 * download URL. bindEffectHolder rebuilds each item's state from disk and default
 * SharedPreferences, which are keyed by effect name and hold "downloaded", "downloading" or
 * nothing. A tap either selects an extracted effect or calls showDownloadDialog, whose OkGo
 * request is tagged with the item position so that every close path can cancel it. The item count
 * comes from NetWorkUtils.onlineEffectCount, so the name and thumbnail lists are used only when
 * their size equals that count.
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 在线filter adapter
 */

public class OnlineNewEffectAdapter extends RecyclerView.Adapter {
    /**
     * Replaced with the CameraPreviewActivity instance in bindEffectHolder if it is null.
     */
    private Context context;
    private OnEffectChangeListener listener;
    /**
     * Position of the highlighted item, where -1 means none; it is set by taps on downloaded
     * items, by a finished download and by the public setters.
     */
    public int selectedPosition = -1;
    /**
     * Root folder that holds one extracted subfolder per effect, named after the effect; whether
     * that subfolder exists decides the "downloaded" state on every bind.
     */
    private File effectDir;
    /**
     * Holds only the most recent download dialog; each showDownloadDialog call replaces it, and
     * resetDownloadStates dismisses it.
     */
    private Dialog dialog;
    /**
     * When true, a successful download keeps the dialog open and shows the prime banner, and close
     * clicks count toward CameraSAdUtils.nativeAdCloseCount.
     */
    private boolean isNativeAd = false;
    /**
     * Encrypted download URLs indexed by position and decrypted with SecretUtils before use; on an
     * error or a slow download they are replaced by a backup list.
     */
    private ArrayList<String> realUrls = new ArrayList<>();
    /**
     * Thumbnail URLs by position, used only when the list holds exactly onlineEffectCount entries.
     */
    private ArrayList<String> realUsLogoUrls = new ArrayList<>();
    /**
     * Names taken from the URL file names; each one is both a SharedPreferences key and the name
     * of its extracted folder.
     */
    private ArrayList<String> effectNames = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds EffectHolder instances.
        bindEffectHolder((EffectHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so viewType is ignored.
        return createEffectHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The base adapter returns 0, so every item shares the single holder layout.
        return super.getItemViewType(position);
    }
    public OnlineNewEffectAdapter(Context context) {
        this.context = context;
        // The effect directory is resolved once, when the adapter is built.
        effectDir = new File(DemoConstants.getOnlineEffectDir());
    }

    /**
     * Inflates one item and caches its child views in the holder, so binding does no lookups.
     */
    public EffectHolder createEffectHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);
        EffectHolder baseViewHolder = new EffectHolder(view);
        baseViewHolder.effectItemIconIv = (ImageView) view.findViewById(R.id.effect_thumb_image);
        baseViewHolder.effectItemRootLl = (FrameLayout) view.findViewById(R.id.effect_root);
        baseViewHolder.effectItemImgLl = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        baseViewHolder.effectItemDownloadIv = (ImageView) view.findViewById(R.id.download_icon);
        baseViewHolder.pb = (RotateLoading) view.findViewById(R.id.progress_bar);
        baseViewHolder.tvNumberProgress = (TextView) view.findViewById(R.id.download_progress);
        baseViewHolder.effectItemNewIv = view.findViewById(R.id.red_point);
        baseViewHolder.effectItemPrimeVideoIv = (ImageView) view.findViewById(R.id.prime_video);
        return baseViewHolder;
    }

    /**
     * Draws the thumbnail, VIP badge, selection background and download state for one position,
     * then installs a click handler that captures this position.
     */
    public void bindEffectHolder(EffectHolder holder, int position) {
        if (context == null) {
            context = CameraPreviewActivity.getInstance();
        }
        // A 1-based index used only in red-point preference keys; position 0 uses
        // "new_red_point_1".
        int newPosition = position + 1;
        // Thumbnails load only once the list is complete; until then the placeholder icon is
        // shown.
        if (realUsLogoUrls.size() == NetWorkUtils.onlineEffectCount) {
            /* 加载缩略图 */
            Glide.with(context).load(realUsLogoUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).d().e()
                    .a(R.drawable.ic_smile).b(R.drawable.ic_smile).a(0.2F).into(holder.effectItemIconIv);
            // 根据位置决定是否显示 VIP 角标
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                holder.effectItemPrimeVideoIv.setVisibility(View.GONE);
            } else {
                // This fixed set of gated positions also appears in the click handler, so the two
                // lists must be changed together.
                if (position == 2 || position == 3 || position == 7 || position == 9 || position == 10 || position == 11 || position == 21
                        || position == 25) {
                    holder.effectItemPrimeVideoIv.setVisibility(View.VISIBLE);
                } else {
                    holder.effectItemPrimeVideoIv.setVisibility(View.GONE);
                }
            }
        } else {
            holder.effectItemIconIv.setImageResource(R.drawable.ic_smile);
        }

        // The selected item gets the highlight drawable, and passing 0 clears the background of
        // recycled views.
        if (position == selectedPosition) {
            holder.effectItemImgLl.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.effectItemImgLl.setBackgroundResource(0);
        }

        // Without a full name list the download widgets keep their layout defaults and the tap
        // does nothing.
        if (effectNames.size() == NetWorkUtils.onlineEffectCount) {
            String effectName = effectNames.get(position);
            File dir = new File(effectDir + File.separator + effectName);
            // The state is rebuilt from disk on every bind: an extracted folder marks the effect
            // downloaded; otherwise putString with null removes the key.
            if (dir.exists() && dir.isDirectory()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, "downloaded").apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
            }
            // apply() updates the in-memory preferences at once, so this read sees the value just
            // written.
            String isDownload = PreferenceManager.getDefaultSharedPreferences(context).getString(effectName, null);
            if (isDownload != null) {
                if (isDownload.equals("downloaded")) {
                    holder.pb.setVisibility(View.GONE);
                    holder.pb.stop();
                    holder.effectItemDownloadIv.setVisibility(View.GONE);
                    holder.effectItemNewIv.setVisibility(View.GONE);
                } else if (isDownload.equals("downloading")) {
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.pb.start();
                    holder.effectItemDownloadIv.setVisibility(View.GONE);
                    holder.effectItemNewIv.setVisibility(View.GONE);
                }
            } else {
                // Not downloaded: the download icon shows, and the first newEffectCount positions
                // also show a red point until their key holds "clear".
                holder.pb.setVisibility(View.GONE);
                holder.pb.stop();
                holder.effectItemDownloadIv.setVisibility(View.VISIBLE);
                // With newEffectCount 3, positions 0 to 2 qualify and use keys new_red_point_1 to
                // new_red_point_3.
                if (NetWorkUtils.newEffectCount != 0 && position < NetWorkUtils.newEffectCount) {
                    if (PreferenceManager.getDefaultSharedPreferences(context).getString("new_red_point_" + newPosition, "").equals("clear")) {
                        holder.effectItemNewIv.setVisibility(View.GONE);
                    } else {
                        holder.effectItemNewIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The handler uses the position captured at bind; notifyDataSetChanged rebinds all items,
        // so handlers stay current after each change.
        holder.effectItemRootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (effectNames.size() == NetWorkUtils.onlineEffectCount) {
                    String effectName = effectNames.get(position);
                    String isDownload = PreferenceManager.getDefaultSharedPreferences(context).getString(effectName, null);
                    File dir = new File(effectDir + File.separator + effectName);
                    // A downloaded effect with its folder still present becomes selected, and the
                    // listener receives an item that carries the folder path.
                    if (isDownload != null && isDownload.equals("downloaded")) {
                        if (dir.exists() && dir.isDirectory()) {
                            selectedPosition = position;
                            HardCodeData.EffectOnLineItem mItem = new HardCodeData.EffectOnLineItem(effectName, 3, dir.getPath(),
                                    effectName, "effect");
                            if (listener != null) {
                                listener.onEffectSelected(mItem);
                            }
                            notifyDataSetChanged();
                        } else {
                            // The folder has disappeared since the last bind, so the selection and
                            // the stored state are cleared, and the next tap offers a download.
                            clearSelection();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                        }
                    } else {
                        // 未下载的情况,检查联网状态
                        if (isNetworkAvailable(context)) {
                            // Users without either subscription flag who tap a gated position get
                            // a "show_prime_view" broadcast and no download; other positions only
                            // log an event.
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                                    && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                                if (position == 2 || position == 3 || position == 7 || position == 9 || position == 10 || position == 11
                                        || position == 21 || position == 25) {
                                    context.sendBroadcast(new Intent("show_prime_view"));
                                    MobclickAgent.onEvent(context, "prime_sticker_click");
                                    return;
                                } else {
                                    MobclickAgent.onEvent(context, "ad_sticker_click");
                                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_new_" + position, false)) {
                                    }
                                }
                            }
                            // A download starts only when no state is stored, so a second tap
                            // while "downloading" is stored does nothing.
                            if (isDownload == null) {
                                holder.pb.setVisibility(View.VISIBLE);
                                holder.pb.start();
                                holder.effectItemDownloadIv.setVisibility(View.GONE);
                                holder.effectItemNewIv.setVisibility(View.GONE);
                                // "downloading" is stored before the dialog opens, and every close
                                // path of the dialog removes it again.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, "downloading").apply();
                                showDownloadDialog(holder, position, effectName);

                                // This pairs with the "start_sleep_timer" broadcast sent by the
                                // dialog's dismiss listener.
                                context.sendBroadcast(new Intent("stop_sleep_timer"));
                                // Starting a download clears the new-item red point for good.
                                if (NetWorkUtils.newEffectCount != 0 && position < NetWorkUtils.newEffectCount) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("new_red_point_" + newPosition, "clear").apply();
                                }
                            }
                        } else {
                            // Toast failures are caught and only printed.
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
     * Builds the progress dialog and starts the OkGo download tagged with position; success
     * extracts and selects the effect, while error and close paths cancel the tag and reset the
     * item.
     */
    private void showDownloadDialog(EffectHolder baseViewHolder, int position, String effectName) {
        // Start time for the download-duration event logged when progress reaches the total size.
        final long timeStart = System.currentTimeMillis();

        AlertDialog.Builder mbuilder = new AlertDialog.Builder(context, R.style.DialogTheme);
        View dview = View.inflate(context, R.layout.dialog_download, null);
        ImageView closeAd = (ImageView) dview.findViewById(R.id.close_ad);
        ImageView logo = (ImageView) dview.findViewById(R.id.logo);
        FrameLayout close = (FrameLayout) dview.findViewById(R.id.close);
        TextView content = (TextView) dview.findViewById(R.id.content);
        NumberProgressBar numberBar = (NumberProgressBar) dview.findViewById(R.id.number_bar);
        LinearLayout ad_layout = (LinearLayout) dview.findViewById(R.id.ad_layout);
        FrameLayout frame_ad_layout = (FrameLayout) dview.findViewById(R.id.frame_ad_layout);
        View divider = dview.findViewById(R.id.divider);
        ImageView primeView = (ImageView) dview.findViewById(R.id.prime_banner);
        mbuilder.setView(dview);
        dialog = mbuilder.create();
        // Back dismisses the dialog, but a touch outside does not; either way of dismissing runs
        // the dismiss listener below.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        // The dialog logo reuses the item's thumbnail URL, or the placeholder if the list is
        // incomplete.
        if (realUsLogoUrls.size() == NetWorkUtils.onlineEffectCount) {
            Glide.with(context).load(realUsLogoUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).d().e()
                    .a(R.drawable.ic_smile).b(R.drawable.ic_smile).a(0.2F).into(logo);
        } else {
            logo.setImageResource(R.drawable.ic_smile);
        }
        // A download starts only when a URL exists for this position; otherwise the dialog offers
        // only the plain close button.
        if (realUrls.size() > 0 && realUrls.size() > position) {
            // Subscribers see no ad area, only the plain close button.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                closeAd.setVisibility(View.GONE);
                frame_ad_layout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                isNativeAd = false;
            }

            // The decrypted URL is saved as Downloads/scamera/<effectName>.zip, and the position
            // tag lets cancelTag(position) stop exactly this request.
            OkGo.<File>get(SecretUtils.decrypt(realUrls.get(position))).tag(position).execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + File.separator + "scamera", effectName + ".zip") {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                    if (response.isSuccessful()) {
                       // Dismissing also runs the dismiss listener, which removes the stored
                       // state; the next bind sets "downloaded" again because the extracted folder
                       // then exists.
                       if (!isNativeAd) {
                            dialog.dismiss();
                        } else {
                            primeView.setVisibility(View.VISIBLE);
                        }

                        baseViewHolder.pb.setVisibility(View.GONE);
                        baseViewHolder.pb.stop();
                        baseViewHolder.effectItemDownloadIv.setVisibility(View.GONE);
                        // The zip is unpacked into the effect's folder before its state is set and
                        // before the archive is deleted.
                        String path = response.body().getAbsolutePath();
                        HardCodeHelper.extractResources(context, path, effectName);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, "downloaded").apply();
                        //删除压缩包
                        File f = response.body();
                        if (f != null && f.exists()) {
                            f.delete();
                        }
                        // A success clears the switched-server flag, so the busy-server toast
                        // fires only after a new switch.
                        NetWorkUtils.serverSwitched = false;
                        File dir = new File(effectDir + File.separator + effectName);
                        // The new effect is selected at once and sent to the listener, as if the
                        // user had tapped it.
                        selectedPosition = position;
                        HardCodeData.EffectOnLineItem mItem = new HardCodeData.EffectOnLineItem(effectName, 3, dir.getPath(),
                                effectName, "effect");
                        if (listener != null) {
                            listener.onEffectSelected(mItem);
                        }
                        notifyDataSetChanged();

                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<File> response) {
                    // Failure resets the item to the download icon and removes the stored state,
                    // so a later tap retries.
                    super.onError(response);
                    primeView.setVisibility(View.GONE);
                    if (!isNativeAd) {
                        dialog.dismiss();
                    }

                    content.setText(context.getResources().getString(R.string.error));
                    OkGo.getInstance().cancelTag(position);
                    baseViewHolder.pb.setVisibility(View.GONE);
                    baseViewHolder.pb.stop();
                    baseViewHolder.effectItemDownloadIv.setVisibility(View.VISIBLE);
                    baseViewHolder.effectItemNewIv.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                    final File f = response.body();
                    if (f != null && f.exists()) {
                        f.delete();
                    }
                    //按服务器统计下载失败
                    if (NetWorkUtils.isChina && realUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                        MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.downloadEventLabel);
                    } else {
                        MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.downloadEventLabel);
                    }
                    //切换到备用链接
                    if (NetWorkUtils.isChina) {
                        realUrls = NetWorkUtils.cnBackupUrls;
                    } else {
                        realUrls = NetWorkUtils.usBackupUrls;
                    }
                    NetWorkUtils.serverSwitched = true;
                    notifyDataSetChanged();
                }

                @Override
                public void downloadProgress(com.lzy.okgo.model.Progress progress) {
                    super.downloadProgress(progress);
                    // With 512 of 2048 bytes received, percent is 0.25 and the bar shows 25.
                    float percent = progress.currentSize * 1.0f / progress.totalSize * 1.0f;
                    int fractionDigits = Math.round(percent * 100);
                    numberBar.setProgress(fractionDigits);
                    // When the last byte arrives, the elapsed seconds use integer division: 45,300
                    // ms gives 45, which is over 30, so the event reports "31".
                    if (progress.currentSize == progress.totalSize) {
                        content.setText(context.getResources().getString(R.string.downloaded));

                        long timeOnStop = System.currentTimeMillis();
                        //统计下载时间，连接网络到下载完成
                        long downloadCamera = (timeOnStop - timeStart) / 1000;
                        if (downloadCamera <= 30) {
                            //下载时间不超过30秒
                            MobclickAgent.onEvent(context, "download_time_live_sticker_para", String.valueOf(downloadCamera));
                        } else {
                            //下载时间大于30秒
                            MobclickAgent.onEvent(context, "download_time_live_sticker_para", "31");
                            //提示服务器繁忙
                            if (NetWorkUtils.serverSwitched) {
                                try {
                                    Toast.makeText(context, "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (NetWorkUtils.isChina && realUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.downloadEventLabel);
                            } else {
                                MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.downloadEventLabel);
                            }
                            //切换到备用链接
                            if (NetWorkUtils.isChina) {
                                realUrls = NetWorkUtils.cnBackupUrls;
                            } else {
                                realUrls = NetWorkUtils.usBackupUrls;
                            }
                            NetWorkUtils.serverSwitched = true;
                        }
                    }
                }
            });
        } else {
            // With no URL for this position, no request is made.
            closeAd.setVisibility(View.GONE);
            frame_ad_layout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            isNativeAd = false;

        }
        // The ad close button cancels the request and resets the item; when the dialog holds a
        // native ad, each close adds one to a shared counter.
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                baseViewHolder.pb.setVisibility(View.GONE);
                baseViewHolder.pb.stop();
                baseViewHolder.effectItemDownloadIv.setVisibility(View.VISIBLE);
                baseViewHolder.effectItemNewIv.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                notifyDataSetChanged();

                if (isNativeAd) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                    CameraSAdUtils.nativeAdCloseCount = CameraSAdUtils.nativeAdCloseCount + 1;
                    // On every third close the counter returns to 0 and the prime screen is
                    // requested, so counts of 1 and 2 do nothing.
                    if (CameraSAdUtils.nativeAdCloseCount == 3) {
                        CameraSAdUtils.nativeAdCloseCount = 0;
                        context.sendBroadcast(new Intent("show_prime_view"));
                        MobclickAgent.onEvent(context, "native_ad_enter_prime");
                    }

                }
            }
        });
        // The plain close button behaves exactly like the ad close button.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                baseViewHolder.pb.setVisibility(View.GONE);
                baseViewHolder.pb.stop();
                baseViewHolder.effectItemDownloadIv.setVisibility(View.VISIBLE);
                baseViewHolder.effectItemNewIv.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                notifyDataSetChanged();
                if (isNativeAd) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                    CameraSAdUtils.nativeAdCloseCount = CameraSAdUtils.nativeAdCloseCount + 1;
                    if (CameraSAdUtils.nativeAdCloseCount == 3) {
                        CameraSAdUtils.nativeAdCloseCount = 0;
                        context.sendBroadcast(new Intent("show_prime_view"));
                        MobclickAgent.onEvent(context, "native_ad_enter_prime");
                    }
                }
            }
        });
        // The prime banner closes the dialog and requests the prime screen.
        primeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.sendBroadcast(new Intent("show_prime_view"));
            }
        });
        // Runs for every dismissal, whether from a close button, Back, success, error or
        // resetDownloadStates: it cancels the request, removes the stored state and restarts the
        // sleep timer.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                primeView.setVisibility(View.GONE);
                OkGo.getInstance().cancelTag(position);
                baseViewHolder.pb.setVisibility(View.GONE);
                baseViewHolder.pb.stop();
                baseViewHolder.effectItemDownloadIv.setVisibility(View.VISIBLE);
                baseViewHolder.effectItemNewIv.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                notifyDataSetChanged();

                context.sendBroadcast(new Intent("start_sleep_timer"));
            }
        });
        // The window size is applied after show(): width is 326 dp in pixels, height wraps the
        // content and the dialog is centered; failures are only printed.
        try {
            dialog.show();
            android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.width = Math.round(DensityUtil.dp2px(context, 326)); // 宽度设为326dp
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(p);     //设置生效
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the shared NetWorkUtils value, not from the lists, which is why
        // binding checks each list's size first.
        return NetWorkUtils.onlineEffectCount;
    }

    /**
     * A single listener is kept, and setting another replaces it.
     */
    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the effect name and extracted folder path whenever an effect is tapped or finishes
     * downloading.
     */
    public interface OnEffectChangeListener {
        void onEffectSelected(HardCodeData.EffectOnLineItem item);
    }

    /**
     * Holds the cached child views of one item; tvNumberProgress is looked up but never set during
     * binding.
     */
    class EffectHolder extends RecyclerView.ViewHolder {

        public ImageView effectItemIconIv;
        public FrameLayout effectItemRootLl;
        public FrameLayout effectItemImgLl;
        public ImageView effectItemDownloadIv;
        public RotateLoading pb;
        public TextView tvNumberProgress;
        public View effectItemNewIv;
        public ImageView effectItemPrimeVideoIv;
        public EffectHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * the active network's isAvailable().
     */
    private boolean isNetworkAvailable(Context conn) {
        if (conn != null) {
            ConnectivityManager cm = (ConnectivityManager) conn
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                return activeNetInfo.isAvailable();
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Removes the highlight and redraws all items.
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * No range check is made; a position outside the list simply highlights nothing.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Cancels the request tagged with every position whose state is missing or "downloading",
     * removes that state, keeps "downloaded" entries and closes any open dialog.
     */
    public void resetDownloadStates() {
        int i = NetWorkUtils.onlineEffectCount;
        if (effectNames.size() == i) {
            for (int k = 0; k < i; k++) {
                String effectName = effectNames.get(k);
                String isDownload = PreferenceManager.getDefaultSharedPreferences(context).getString(effectName, null);
                if (isDownload == null) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                    OkGo.getInstance().cancelTag(k);
                } else if (isDownload != null && isDownload.equals("downloading")) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                    OkGo.getInstance().cancelTag(k);
                }
            }
        }
        // Dismissing here runs the dialog's dismiss listener as well.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        notifyDataSetChanged();
    }

    /**
     * The first argument pair holds download URLs and the second holds thumbnails, with the CN
     * list first in each pair.
     */
    public void setEffectLists(ArrayList<String> cameraLists, ArrayList<String> cameraLists1,
                               ArrayList<String> cameraOnlineLists, ArrayList<String> cameraOnlineLists1) {
        int i = NetWorkUtils.onlineEffectCount;
        // Once all three lists hold onlineEffectCount entries, later calls change nothing, even if
        // isChina has changed.
        if (realUrls.size() == i && realUsLogoUrls.size() == i && effectNames.size() == i) {
            return;
        }
        effectNames.clear();
        if (NetWorkUtils.isChina) {
            //CN
            realUrls = cameraLists;
            realUsLogoUrls = cameraOnlineLists;
        } else {
            //US
            realUrls = cameraLists1;
            realUsLogoUrls = cameraOnlineLists1;
        }

        // Names are derived only from a complete URL list; each decrypted URL must have a "."
        // after its last separator, so ".../heart.zip" becomes "heart".
        if (realUrls.size() == i) {
            for (int s = 0; s < realUrls.size(); s++) {
                String effectName = SecretUtils.decrypt(realUrls.get(s)).toString().trim();
                effectName = effectName.substring((effectName.lastIndexOf(File.separator) + 1), effectName.lastIndexOf("."));
                effectNames.add(effectName);
            }
        }
        notifyDataSetChanged();
    }
}
