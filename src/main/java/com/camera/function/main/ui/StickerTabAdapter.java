/*
 * Shows a row of sticker-category tabs in a RecyclerView. Each tab is drawn with a normal or
 * selected icon, and tabs 8 and 9 also carry a download badge or spinner that follows a
 * per-category string in the default SharedPreferences. Tabs 0 to 7 select at once. Tabs 8 and 9
 * first need a zip pack, which showDownloadDialog fetches with OkGo, unzips into the sticker
 * directory and announces with a local broadcast. bindTab, the click handlers, the download
 * callbacks and cancelDownloads all share the preference keys "emojis" and "other", which hold
 * null, "downloading" or "downloaded". An error or a slow download swaps currentUrls between the
 * two encrypted URL tables for the next attempt.
 */
package com.camera.function.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.toast.ToastCompat;
import com.base.common.utils.SecretUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.flyu.hardcode.DemoConstants;
import com.camera.function.main.util.NetWorkUtils;
import com.camera.s9.camera.R;
import com.edit.editlibrary.NumberProgressBar;
import com.image.singleselector.utils.DensityUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts each holder to the inner
 * ViewHolder. The item count and the icon lookups both rely on normalIcons and selectedIcons
 * having the same length and order.
 */
public class StickerTabAdapter extends RecyclerView.Adapter {
  /**
   * Index of the highlighted tab. It is set to -1 when a pack is stored as downloaded but its
   * folder is gone. Clicks, a successful download and setSelectedTab write it, and every bind
   * reads it.
   */
  public int selectedTab = 0;
  /**
   * Set true when tab 8 is clicked and false when any other tab is clicked. It is public and is
   * not read inside this class.
   */
  public boolean downloadTabSelected = false;
  /**
   * One icon per tab. Its length fixes getItemCount and the loop bound in cancelDownloads, and
   * indices 8 and 9 are the downloadable tabs.
   */
  public int[] normalIcons =
      { R.drawable.ic_camera_tab_my, R.drawable.ic_camera_tab_effect, R.drawable.ic_camera_tab_new,
          R.drawable.ic_camera_tab_summer, R.drawable.ic_tab_glasses_effect,
          R.drawable.ic_tab_scenes_effect, R.drawable.ic_tab_frame_effect,
          R.drawable.ic_camera_tab_seal, R.drawable.ic_camera_tab_emojis,
          R.drawable.ic_camera_tab_other };
  /**
   * Highlighted icons, indexed the same way as normalIcons.
   */
  public int[] selectedIcons =
      { R.drawable.ic_camera_tab_my_select, R.drawable.ic_camera_tab_effect_select,
          R.drawable.ic_camera_tab_new_select, R.drawable.ic_camera_tab_summer_select,
          R.drawable.ic_tab_glasses_effect_select, R.drawable.ic_tab_scenes_effect_select,
          R.drawable.ic_tab_frame_effect_select, R.drawable.ic_camera_tab_seal_select,
          R.drawable.ic_camera_tab_emojis_select, R.drawable.ic_camera_tab_other_select };
  /**
   * The table used for downloads, pointing to either cnUrls or usUrls. The constructor picks the
   * first one, and onError or a download over 30 seconds swaps it. Each entry goes through
   * SecretUtils.decrypt before it is requested.
   */
  public String[] currentUrls;
  /**
   * Only indices 8 and 9 are read, because showDownloadDialog is reached only from those two tabs.
   * The earlier entries are the literal text "null".
   */
  public String[] cnUrls = { "null", "null", "null", "null", "null", "null", "null", "null",
      "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJot45SYNaROqAQ1vr7DjqZfUZD0b5Tg5pU=",
      "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUuW/A2K0uWJot45SYNaROqEdNCgSKz51UZYR0jBm9PNM=" };
  public String[] usUrls = { "null", "null", "null", "null", "null", "null", "null", "null",
      "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ1k1eG1Eqrroq0/4fHPtZ7WdmvfZnIWNMg=",
      "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ1k1eG1Eqrrome+tOptXt1kMUyDBO2p9bM=" };
  private OnItemClickListener itemClickListener;
  private Context context;
  private File stickerDir;
  /**
   * The most recent download dialog. Each showDownloadDialog call replaces it, and cancelDownloads
   * dismisses it if it is showing.
   */
  private Dialog dialog;
  /**
   * Reset to false for each new dialog. The download callbacks and close handlers check it to
   * decide whether to dismiss the dialog or keep it open with the download layout visible.
   */
  private boolean nativeAdShown = false;

  public StickerTabAdapter(Context context) {
    super();
    this.context = context;
    stickerDir = new File(DemoConstants.getStickerDir());
    // The starting table depends on which server NetWorkUtils reports. Later errors or slow
    // downloads may switch it.
    if (NetWorkUtils.useCnServer) {
      currentUrls = cnUrls;
    } else {
      currentUrls = usUrls;
    }
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because inflateViewHolder is the only place holders are created.
    bindTab((ViewHolder) holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    // Inflated with attachToRoot false because the RecyclerView attaches the item view itself.
    View view = LayoutInflater.from(context)
        .inflate(R.layout.sticker_tab_item_layout, parent, false);
    ViewHolder holder = new ViewHolder(view);
    return holder;
  }

  /**
   * Runs for every visible tab after each notifyDataSetChanged. It resets the icon, red dot,
   * spinner and download badge and replaces the click listener each time, since recycled holders
   * would otherwise keep another tab's state.
   */
  public void bindTab(ViewHolder holder, final int position) {
    try {
      // Because the test is position == selectedTab, indexing selectedIcons by selectedTab is the
      // same as indexing by position. With selectedTab at -1, every tab gets its normal icon.
      if (position == selectedTab) {
        holder.icon.setImageResource(selectedIcons[selectedTab]);
      } else {
        holder.icon.setImageResource(normalIcons[position]);
      }
    } catch (Exception e) {
    }

    // Only tab 3 shows the red dot. It stays until that tab is clicked once, which stores
    // clear_summer_red_point as true.
    if (position == 3) {
      boolean isClickedRedPoint =
          PreferenceManager.getDefaultSharedPreferences(context).getBoolean("clear_summer_red_point",
              false);
      if (isClickedRedPoint) {
        holder.redPoint.setVisibility(View.GONE);
      } else {
        holder.redPoint.setVisibility(View.VISIBLE);
      }
    } else {
      holder.redPoint.setVisibility(View.GONE);
    }

    // Tabs 0 to 7 ship with the app and never show a spinner or download badge.
    if (position <= 7) {
      holder.loading.setVisibility(View.INVISIBLE);
      holder.loading.stop();
      holder.downloadIcon.setVisibility(View.GONE);
    } else if (position == 8) {
      // Sync the stored download state with what is on disk.
      String name = "emojis";
      // For tab 8 the folder checked is the sticker directory plus "emojis". If it exists as a
      // directory the key becomes "downloaded", otherwise the key is cleared to null.
      File listFile = new File(DemoConstants.getStickerDir() + File.separator + name);
      if (listFile.exists() && listFile.isDirectory()) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis",
            "downloaded").apply();
      } else {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", null)
            .apply();
      }
      String isDownloaded =
          PreferenceManager.getDefaultSharedPreferences(context).getString("emojis", null);
      // The stored state maps to the badge: "downloading" shows the spinning loader, "downloaded"
      // shows neither view, and null or any other text shows the download icon.
      if (isDownloaded != null && isDownloaded.equals("downloading")) {
        holder.loading.setVisibility(View.VISIBLE);
        holder.loading.start();
        holder.downloadIcon.setVisibility(View.GONE);
      } else if (isDownloaded != null && isDownloaded.equals("downloaded")) {
        holder.loading.setVisibility(View.INVISIBLE);
        holder.loading.stop();
        holder.downloadIcon.setVisibility(View.GONE);
      } else {
        holder.loading.setVisibility(View.INVISIBLE);
        holder.loading.stop();
        holder.downloadIcon.setVisibility(View.VISIBLE);
      }
    } else if (position == 9) {
      // Sync the stored download state with what is on disk.
      String name = "other";
      // Same disk-to-preference step as tab 8, using the "other" folder and key.
      File listFile = new File(DemoConstants.getStickerDir() + File.separator + name);
      if (listFile.exists() && listFile.isDirectory()) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", "downloaded")
            .apply();
      } else {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", null)
            .apply();
      }
      String isDownloaded =
          PreferenceManager.getDefaultSharedPreferences(context).getString("other", null);
      if (isDownloaded != null && isDownloaded.equals("downloading")) {
        holder.loading.setVisibility(View.VISIBLE);
        holder.loading.start();
        holder.downloadIcon.setVisibility(View.GONE);
      } else if (isDownloaded != null && isDownloaded.equals("downloaded")) {
        holder.loading.setVisibility(View.INVISIBLE);
        holder.loading.stop();
        holder.downloadIcon.setVisibility(View.GONE);
      } else {
        holder.loading.setVisibility(View.INVISIBLE);
        holder.loading.stop();
        holder.downloadIcon.setVisibility(View.VISIBLE);
      }
    }

    // Tabs 0 to 7 switch immediately. The listener gets a null path, the choice is logged to
    // analytics, and it is stored as sticker_tab_click_index.
    if (position <= 7) {
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          try {
            if (position == 3) {
              PreferenceManager.getDefaultSharedPreferences(context)
                  .edit()
                  .putBoolean("clear_summer_red_point", true)
                  .apply();
            }
            // selectedTab must change before notifyDataSetChanged so the rebind draws the new
            // highlight.
            selectedTab = position;
            notifyDataSetChanged();
            if (itemClickListener != null) {
              itemClickListener.onItemClick(holder.itemView, position, null);
            }
            downloadTabSelected = false;
            MobclickAgent.onEvent(context, "main_click_stickertab_para", String.valueOf(position));
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("sticker_tab_click_index", position)
                .apply();
          } catch (Exception e) {
          }
        }
      });
    } else if (position == 8) {
      // Tab 8 opens its pack only when the preference says "downloaded" and the emojis folder
      // still exists. In that case the listener receives the folder's absolute path.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          downloadTabSelected = true;
          String isDownloaded =
              PreferenceManager.getDefaultSharedPreferences(context).getString("emojis", null);
          String name = "emojis";
          File listFile = new File(DemoConstants.getStickerDir() + File.separator + name);
          if (isDownloaded != null && isDownloaded.equals("downloaded")) {
            if (listFile.exists() && listFile.isDirectory()) {
              selectedTab = position;
              notifyDataSetChanged();
              if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.itemView, position, listFile.getAbsolutePath());
              }
              MobclickAgent.onEvent(context, "main_click_stickertab_para", "8");
              PreferenceManager.getDefaultSharedPreferences(context)
                  .edit()
                  .putInt("sticker_tab_click_index", 8)
                  .apply();
            } else {
              // The preference says downloaded but the folder is missing. Clearing the highlight
              // and the key makes the next bind show the download badge and the next click start a
              // fresh download.
              selectedTab = -1;
              PreferenceManager.getDefaultSharedPreferences(context)
                  .edit()
                  .putString("emojis", null)
                  .apply();
              notifyDataSetChanged();
            }
          } else {
            // Only a null state starts a download. A stored "downloading" makes the click do
            // nothing, so a second request for the same tab is not started.
            if (NetWorkUtils.isNetworkAvailable(context)) {
              if (isDownloaded == null) {
                // The spinner and the "downloading" state are set before the dialog opens.
                // stop_sleep_timer is broadcast here, and the dialog's dismiss listener later
                // broadcasts start_sleep_timer.
                holder.loading.setVisibility(View.VISIBLE);
                holder.loading.start();
                holder.downloadIcon.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString("emojis", "downloading")
                    .apply();
                showDownloadDialog(holder, position, "emojis");
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
              }
            } else {
              try {
                ToastCompat.makeText(context, "No network", Toast.LENGTH_SHORT).show();
              } catch (Exception e) {
              }
            }
          }
        }
      });
    } else if (position == 9) {
      // Same flow as tab 8 with the "other" key and folder, except that downloadTabSelected is set
      // to false.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          downloadTabSelected = false;
          String isDownloaded =
              PreferenceManager.getDefaultSharedPreferences(context).getString("other", null);
          String name = "other";
          File listFile = new File(DemoConstants.getStickerDir() + File.separator + name);
          if (isDownloaded != null && isDownloaded.equals("downloaded")) {
            if (listFile.exists() && listFile.isDirectory()) {
              selectedTab = position;
              notifyDataSetChanged();
              if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.itemView, position, listFile.getAbsolutePath());
              }
              MobclickAgent.onEvent(context, "main_click_stickertab_para", "9");
              PreferenceManager.getDefaultSharedPreferences(context)
                  .edit()
                  .putInt("sticker_tab_click_index", 9)
                  .apply();
            } else {
              selectedTab = -1;
              PreferenceManager.getDefaultSharedPreferences(context)
                  .edit()
                  .putString("other", null)
                  .apply();
              notifyDataSetChanged();
            }
          } else {
            if (NetWorkUtils.isNetworkAvailable(context)) {
              if (isDownloaded == null) {
                holder.loading.setVisibility(View.VISIBLE);
                holder.loading.start();
                holder.downloadIcon.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString("other", "downloading")
                    .apply();
                showDownloadDialog(holder, position, "other");
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
              }
            } else {
              try {
                ToastCompat.makeText(context, "No network", Toast.LENGTH_SHORT).show();
              } catch (Exception e) {
              }
            }
          }
        }
      });
    }
  }

  /**
   * Opens a progress dialog and downloads currentUrls[position] with OkGo to
   * Downloads/scamera/<fileName>.zip. The request is tagged with position so the close buttons,
   * the dismiss listener, onError and cancelDownloads can stop it with cancelTag. On success the
   * zip is unzipped into the sticker directory, the fileName key becomes "downloaded", and the zip
   * is deleted. A show_online_sticker broadcast then carries the sticker directory plus fileName,
   * so the zip is expected to unpack into a folder with that name.
   */
  private void showDownloadDialog(final ViewHolder holder, final int position,
      final String fileName) {
    // Start time for the download-duration analytics in downloadProgress.
    final long startTime = System.currentTimeMillis();
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
    View view = View.inflate(context, R.layout.dialog_download, null);
    final ImageView closeAd = (ImageView) view.findViewById(R.id.close_ad);
    final ImageView logo = (ImageView) view.findViewById(R.id.logo);
    final FrameLayout closeLayout = (FrameLayout) view.findViewById(R.id.close);
    final TextView content = (TextView) view.findViewById(R.id.content);
    final NumberProgressBar progressBar = (NumberProgressBar) view.findViewById(R.id.number_bar);
    final LinearLayout ad_layout = (LinearLayout) view.findViewById(R.id.ad_layout);
    final FrameLayout frameAdLayout = (FrameLayout) view.findViewById(R.id.frame_ad_layout);
    final View divider = view.findViewById(R.id.divider);
    final RelativeLayout downloadLayout = (RelativeLayout) view.findViewById(R.id.download_layout);

    builder.setView(view);

    // Kept in the field so cancelDownloads can reach the current dialog. Back press may cancel the
    // dialog, but touches outside it do not.
    dialog = builder.create();
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);

    try {
      // Reuses the tab's normal icon as the dialog logo. An out-of-range position is swallowed by
      // the catch.
      logo.setImageResource(normalIcons[position]);
    } catch (Exception e) {
    }

    // The ad views start hidden, and only the plain close button is shown.
    closeAd.setVisibility(View.GONE);
    frameAdLayout.setVisibility(View.GONE);
    divider.setVisibility(View.GONE);
    closeLayout.setVisibility(View.VISIBLE);
    nativeAdShown = false;

    // The request is tagged with the tab position so it can be cancelled later.
    OkGo.<File>get(SecretUtils.decrypt(currentUrls[position]))
        .tag(position)
        .execute(new FileCallback(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + File.separator + "scamera", fileName + ".zip") {
          @Override public void onSuccess(Response<File> response) {
            if (response.isSuccessful()) {
              try {
                if (!nativeAdShown) {
                  dialog.dismiss();
                } else {
                  downloadLayout.setVisibility(View.VISIBLE);
                }
                holder.loading.setVisibility(View.INVISIBLE);
                holder.loading.stop();
                // Any exception from the unzip or the later steps is caught and ignored, so every
                // step after the failing one is skipped.
                ZipUtils.unzipFile(response.body().getAbsolutePath(), DemoConstants.getStickerDir());
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(fileName, "downloaded")
                    .apply();
                File zip = response.body();
                if (zip != null && zip.exists()) {
                  zip.delete();
                }
                // selectedTab is set before the final notifyDataSetChanged so the new pack's tab
                // is drawn highlighted. sticker_tab_click_index records it as the last chosen tab.
                selectedTab = position;
                File outputFile = new File(DemoConstants.getStickerDir() + File.separator + fileName);
                Intent intent = new Intent("show_online_sticker");
                intent.putExtra("path", outputFile.getAbsolutePath());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // A completed download clears the switch flag that onError and slow downloads set.
                NetWorkUtils.serverSwitched = false;
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putInt("sticker_tab_click_index", position)
                    .apply();
                notifyDataSetChanged();
              } catch (Exception e) {
              }
            }
          }

          @Override public void onError(Response<File> response) {
            // On error the dialog is dismissed unless an ad is shown, and the tagged request is
            // cancelled. The spinner is replaced by the download badge, and the key is cleared so
            // the next click retries.
            super.onError(response);
            downloadLayout.setVisibility(View.VISIBLE);
            if (!nativeAdShown) {
              dialog.dismiss();
            }
            content.setText(context.getResources().getString(R.string.error));
            OkGo.getInstance().cancelTag(position);
            holder.loading.setVisibility(View.INVISIBLE);
            holder.loading.stop();
            holder.downloadIcon.setVisibility(View.VISIBLE);
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(fileName, null)
                .apply();
            File zip = response.body();
            if (zip != null && zip.exists()) {
              zip.delete();
            }
            // The server is attributed by whether the active entry contains the text shared by
            // both cnUrls entries. The timeout event is logged with NetWorkUtils.eventLabel.
            if (NetWorkUtils.useCnServer && currentUrls[position].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
              MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para",
                  NetWorkUtils.eventLabel);
            } else {
              MobclickAgent.onEvent(context, "download_from_us_server_timeout_para",
                  NetWorkUtils.eventLabel);
            }
            // Fall back to the other download server for the next attempt.
            if (currentUrls == cnUrls) {
              currentUrls = usUrls;
            } else {
              currentUrls = cnUrls;
            }
            NetWorkUtils.serverSwitched = true;
            notifyDataSetChanged();
          }

          @Override public void downloadProgress(Progress progress) {
            super.downloadProgress(progress);
            long currentSize = progress.currentSize;
            long totalSize = progress.totalSize;
            // The percentage is computed in float. For example, 512 of 2048 bytes gives 0.25 ×
            // 100, which rounds to 25.
            int percent = Math.round(1.0f * currentSize / totalSize * 1.0f * 100);
            progressBar.setProgress(percent);
            // Completion is detected when the received size equals the total, and the elapsed
            // whole seconds are then logged. Values up to 30 are sent as they are; longer ones are
            // sent as "31" (45 s becomes "31"), which also triggers the server swap below.
            if (progress.currentSize == progress.totalSize) {
              content.setText(context.getResources().getString(R.string.downloaded));
              long endTime = (System.currentTimeMillis() - startTime) / 1000;
              if (endTime <= 30) {
                MobclickAgent.onEvent(context, "download_time_static_sticker_para",
                    String.valueOf(endTime));
              } else {
                MobclickAgent.onEvent(context, "download_time_static_sticker_para", "31");
                // The busy toast appears only when an earlier attempt already switched servers and
                // this attempt was slow as well.
                if (NetWorkUtils.serverSwitched) {
                  try {
                    ToastCompat.makeText(context, "The server is busy, please try later",
                        Toast.LENGTH_SHORT).show();
                  } catch (Exception e) {
                  }
                }
                if (NetWorkUtils.useCnServer && currentUrls[position].contains(
                    "Exc3HNWXe3n91gtHZYKZk6juUs")) {
                  MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para",
                      NetWorkUtils.eventLabel);
                } else {
                  MobclickAgent.onEvent(context, "download_from_us_server_timeout_para",
                      NetWorkUtils.eventLabel);
                }
                // A slow download also switches to the other server for the next attempt.
                if (currentUrls == cnUrls) {
                  currentUrls = usUrls;
                } else {
                  currentUrls = cnUrls;
                }
                NetWorkUtils.serverSwitched = true;
              }
            }
          }
        });

    // Both close controls do the same teardown: dismiss the dialog, cancel the tagged request,
    // restore the badge and clear the key so the tab can be downloaded again. An analytics event
    // is sent only while an ad is shown.
    closeAd.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
        OkGo.getInstance().cancelTag(position);
        holder.loading.setVisibility(View.INVISIBLE);
        holder.loading.stop();
        holder.downloadIcon.setVisibility(View.VISIBLE);
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(fileName, null)
            .apply();
        notifyDataSetChanged();
        if (nativeAdShown) {
          MobclickAgent.onEvent(context, "close_native_ad");
        }
      }
    });

    closeLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
        OkGo.getInstance().cancelTag(position);
        holder.loading.setVisibility(View.INVISIBLE);
        holder.loading.stop();
        holder.downloadIcon.setVisibility(View.VISIBLE);
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(fileName, null)
            .apply();
        notifyDataSetChanged();
        if (nativeAdShown) {
          MobclickAgent.onEvent(context, "close_native_ad");
        }
      }
    });

    // Runs whenever this dialog is dismissed, whether by a close button, back press, onError or
    // cancelDownloads. It sends start_sleep_timer to balance the stop_sleep_timer sent when the
    // download began.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        downloadLayout.setVisibility(View.VISIBLE);
        OkGo.getInstance().cancelTag(position);
        holder.loading.setVisibility(View.INVISIBLE);
        holder.loading.stop();
        holder.downloadIcon.setVisibility(View.VISIBLE);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(fileName, null)
                .apply();
        notifyDataSetChanged();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));
      }
    });

    // The window is resized after show() to 326 dp wide, with wrapped height and centred. A
    // failure here is swallowed.
    try {
      dialog.show();
      WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
      layoutParams.width = Math.round(DensityUtil.dp2px(context, 326));
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      layoutParams.gravity = Gravity.CENTER;
      dialog.getWindow().setAttributes(layoutParams);
    } catch (Exception e) {
    }
  }

  @Override public int getItemCount() {
    // One item per entry in normalIcons, which is ten tabs.
    return normalIcons.length;
  }

  public void setOnItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  /**
   * Lets the host highlight a tab without firing the click listener, analytics or preference
   * writes.
   */
  public void setSelectedTab(int tabIndex) {
    selectedTab = tabIndex;
    notifyDataSetChanged();
  }

  /**
   * Acts only on tabs 8 and 9. A null or "downloading" state leads to cancelTag and a cleared key,
   * while a "downloaded" pack keeps its state. It then dismisses the current dialog, whose
   * listener also cancels and clears, and rebinds every tab.
   */
  public void cancelDownloads() {
    int count = normalIcons.length;
    for (int i = 0; i < count; i++) {
      if (i == 8) {
        String isDownloaded = PreferenceManager.getDefaultSharedPreferences(context).getString("emojis", null);
        if (isDownloaded == null) {
          OkGo.getInstance().cancelTag(i);
          PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", null).apply();
        } else if (isDownloaded != null && isDownloaded.equals("downloading")) {
          OkGo.getInstance().cancelTag(i);
          PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", null).apply();
        }
      } else if (i == 9) {
        String isDownloaded = PreferenceManager.getDefaultSharedPreferences(context).getString("other", null);
        if (isDownloaded == null) {
          OkGo.getInstance().cancelTag(i);
          PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", null).apply();
        } else if (isDownloaded != null && isDownloaded.equals("downloading")) {
          OkGo.getInstance().cancelTag(i);
          PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", null).apply();
        }
      }
    }
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    notifyDataSetChanged();
  }

  /**
   * The path is null for tabs 0 to 7 and is the absolute pack folder path when tab 8 or 9 is
   * clicked.
   */
  public interface OnItemClickListener {
    void onItemClick(View v, int position, String path);
  }

  /**
   * Holds the item's tab icon, download badge, RotateLoading spinner and red dot, found once when
   * the holder is created.
   */
  class ViewHolder extends RecyclerView.ViewHolder {
    private ImageView icon, downloadIcon;
    private RotateLoading loading;
    private View redPoint;

    ViewHolder(View itemView) {
      super(itemView);
      icon = (ImageView) itemView.findViewById(R.id.sticker_tab);
      downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
      loading = (RotateLoading) itemView.findViewById(R.id.progress_bar);
      redPoint = itemView.findViewById(R.id.red_point);
    }
  }
}
