/*
 * Shows a row of three sticker category tabs and downloads the missing sticker packs when a tab is
 * tapped. Tab 0 needs no files. Tabs 1 and 2 count as present only when a default
 * SharedPreferences key ("emojis" or "other") is set and an unpacked folder of that name exists in
 * the sticker directory. A tap on a missing tab fetches a zip with OkGo from the URL at that index
 * of currentUrls, checks it with checkZipEntries, unpacks it, records the key, selects the tab and
 * sends a "show_online_sticker" broadcast. A failed download, or one that takes longer than 30
 * seconds, flips currentUrls between cnUrls and usUrls for the next attempt, while per-tab flags
 * and percentages stay in fields so rebinds can redraw the spinner.
 */
package com.camera.function.main.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.utils.SecretUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.camera.function.main.flyu.hardcode.DemoConstants;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.util.NetWorkUtils;
import com.camera.s9.camera.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * getItemCount uses tabIcons.length, so tabIcons, selectedTabIcons and both URL arrays must all be
 * indexed by the same tab positions 0, 1 and 2.
 */
public class StickerTabX86Adapter extends RecyclerView.Adapter {

  private Context context;
  /**
   * Icon for each tab when it is not selected; the selected one comes from selectedTabIcons at the
   * same index.
   */
  public int[] tabIcons =
      {R.drawable.ic_camera_tab_seal, R.drawable.ic_camera_tab_emojis, R.drawable.ic_camera_tab_other};
  public int[] selectedTabIcons = {R.drawable.ic_camera_tab_seal_select,
      R.drawable.ic_camera_tab_emojis_select, R.drawable.ic_camera_tab_other_select};
  /**
   * Encoded addresses, decoded with SecretUtils.decodeUrl just before each request; entry i serves
   * tab i, and entry 0 is never requested because a tap on tab 0 starts no download.
   */
  public String[] cnUrls = new String[]{"null",
      "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8Rk1eG1Eqrroq0/4fHPtZ7WdmvfZnIWNMg=",
      "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUFEvgQ6VpR8Rk1eG1Eqrrome+tOptXt1kMUyDBO2p9bM="};
  public String[] usUrls = new String[]{"null",
      "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCM2sROhpljoR4hAASyyqdIOt+E2TVoZIlA=",
      "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNt4UKQLleuCM2sROhpljoR8hK4Ec3M1M6DqU0+weR1js="};

  /**
   * Holds cnUrls or usUrls itself rather than a copy, which is why the swap code can test it
   * against cnUrls with ==.
   */
  public String[] currentUrls;
  /**
   * Index drawn with its selected icon; it changes on a tap, after a successful download, and
   * through setSelectedPosition, and each of these calls notifyDataSetChanged so the icons redraw.
   */
  public int selectedPosition = 0;
  /**
   * True from the tap that starts a request until onError or an unpack exception clears it, or
   * until a full success; onBindViewHolder reads it so the spinner survives rebinds.
   */
  private boolean emojisDownloading;
  private boolean otherDownloading;
  private OnItemClickListener listener;
  /**
   * Last percent shown for the tab; any nonzero value makes a later tap return early, and the
   * no-network path, onError and the unpack catch set it back to 0.
   */
  private int emojisProgress;
  private int otherProgress;
  private File cacheDir;

  public StickerTabX86Adapter(Context context) {
    this.context = context;
    cacheDir = new File(DemoConstants.getStickerDir());
    // useCnServer is read once here. Changing it later does not switch currentUrls until a download
    // fails or runs slow.
    if (NetWorkUtils.useCnServer) {
      currentUrls = cnUrls;
    } else {
      currentUrls = usUrls;
    }
  }

  /**
   * Views are looked up once here and kept on the holder, so binding does no findViewById.
   */
  @Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View v = LayoutInflater.from(context).inflate(R.layout.sticker_tab_item_layout, viewGroup,false);
    ViewHolder viewHolder = new ViewHolder(v);
    viewHolder.tabImage = (ImageView)v.findViewById(R.id.sticker_tab);
    viewHolder.downloadIcon = (ImageView)v.findViewById(R.id.download_icon);
    viewHolder.progressBar = (RotateLoading)v.findViewById(R.id.progress_bar);
    viewHolder.progressText = (TextView) v.findViewById(R.id.download_progress);
    return viewHolder;
  }

  /**
   * Sets the icon and download state for one tab and attaches a tap handler; the handler reads the
   * fields when it is tapped, while p and itemHolder are fixed at bind time.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final ViewHolder itemHolder = (ViewHolder) holder;
    // Final copy so the anonymous listener and the download callbacks can capture the position.
    final int p = position;
    if (position == selectedPosition) {
      itemHolder.tabImage.setImageResource(selectedTabIcons[selectedPosition]);
    } else {
      itemHolder.tabImage.setImageResource(tabIcons[position]);
    }

    // Each download tab has three states: unpacked (no icon, spinner stopped), downloading
    // (spinner plus percent) and absent (download icon). Here the preference key alone means
    // unpacked, while a tap also checks that the folder exists.
    switch (position) {
      case 0:
        // Tab 0 ships with the app, so it never shows the download icon; progressText is left
        // untouched.
        itemHolder.progressBar.stop();
        itemHolder.downloadIcon.setVisibility(View.GONE);
        break;
      case 1:
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String unzipStickerPath = sharedPreferences.getString("emojis",null);
        if(unzipStickerPath!=null){
          itemHolder.progressBar.stop();
          itemHolder.downloadIcon.setVisibility(View.GONE);
        }else if (emojisDownloading){
          itemHolder.progressBar.start();
          itemHolder.downloadIcon.setVisibility(View.GONE);
          itemHolder.progressText.setVisibility(View.VISIBLE);
          // Shows the last stored percent, so a rebind during a download keeps the figure, for
          // example "40%", instead of blanking it.
          itemHolder.progressText.setText(String.valueOf(emojisProgress)+"%");
        } else {
          itemHolder.progressBar.stop();
          itemHolder.downloadIcon.setVisibility(View.VISIBLE);
          itemHolder.progressText.setVisibility(View.GONE);
        }
        break;
      case 2:
        SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(context);
        String unzipStickerPath2 = sharedPreferences2.getString("other",null);
        if(unzipStickerPath2!=null){
          itemHolder.progressBar.stop();
          itemHolder.downloadIcon.setVisibility(View.GONE);
        }else if (otherDownloading){
          itemHolder.progressBar.start();
          itemHolder.downloadIcon.setVisibility(View.GONE);
          itemHolder.progressText.setVisibility(View.VISIBLE);
          itemHolder.progressText.setText(String.valueOf(otherProgress)+"%");
        } else {
          itemHolder.progressBar.stop();
          itemHolder.downloadIcon.setVisibility(View.VISIBLE);
          itemHolder.progressText.setVisibility(View.GONE);
        }
        break;
    }
    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        switch (p) {
          case 0:
            // Tab 0 has no unpacked folder, so the listener gets a null path.
            selectedPosition = p;
            notifyDataSetChanged();
            if (listener != null) {
              listener.onItemClick(itemHolder.itemView, p, null);
            }
            break;
          case 1:
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String unzipStickerPath = sharedPreferences.getString("emojis",null);
            // Both the key and this folder must exist; if the folder was removed while the key
            // remains, the tap downloads the pack again.
            File file = new File(DemoConstants.getStickerDir() + File.separator + "emojis");
            if (!file.exists()||unzipStickerPath==null) {
              // Without a network the tap only shows a toast and clears the percent;
              // emojisDownloading is left as it was.
              if (!NetWorkUtils.isNetworkAvailable(context)){
                try{
                  Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                  e.printStackTrace();
                }
                emojisProgress = 0;
                return;
              }
              // a download is already in progress
              if (emojisProgress != 0){
                return;
              }
              // Start time for the duration event sent once progress reaches the total size.
              final long time6 = System.currentTimeMillis();
              emojisDownloading = true;
              // Started directly on this holder so the spinner shows at once; later rebinds redraw
              // it from emojisDownloading.
              itemHolder.progressBar.start();
              itemHolder.downloadIcon.setVisibility(View.GONE);
              String url = currentUrls[p];
              ((GetRequest) OkGo.get(SecretUtils.decodeUrl(url)).tag(p))
                  .execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "scamera", "emojis.zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                      // Nothing here runs unless response.isSuccessful() is true; the tab then stays in its
                      // spinner state.
                      if (response.isSuccessful()) {
                        try {
                          itemHolder.progressBar.stop();
                          itemHolder.progressText.setVisibility(View.GONE);
                          // checkZipEntries runs before unzipFile, so if any entry resolves
                          // outside the sticker directory it throws and nothing is unpacked; the
                          // catch below then resets the tab.
                          checkZipEntries(response.body(), DemoConstants.getStickerDir());
                          ZipUtils.unzipFile(response.body().getAbsolutePath(),DemoConstants.getStickerDir());
                          // The value saved is the zip path, and the file is deleted just after;
                          // this adapter only checks the key for null.
                          PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", response.body().getAbsolutePath()).apply();
                          File file = response .body();
                          if (file != null && file.exists()){
                            file.delete();
                          }
                          emojisDownloading = false;
                          // Selecting the tab and notifying redraws it without the download icon,
                          // because the key is now set.
                          selectedPosition = p;
                          notifyDataSetChanged();
                          File fileNew = new File(DemoConstants.getStickerDir() + File.separator + "emojis");
                          // Receivers get the unpacked folder path in the "path" extra.
                          Intent intent=new Intent("show_online_sticker");
                          intent.putExtra("path",fileNew.getAbsolutePath());
                          context.sendBroadcast(intent);
                          // A finished download clears the flag, so a later slow download on the
                          // same server shows no busy toast.
                          NetWorkUtils.serverSwitched = false;
                        } catch (Exception e) {
                          // Any exception from the check, the unzip or the preference write lands
                          // here; clearing the flag and the percent lets the next tap retry, and
                          // the rebind shows the download icon again if the key was never written.
                          e.printStackTrace();
                          emojisDownloading = false;
                          emojisProgress = 0;
                          notifyDataSetChanged();
                        }
                      }
                    }

                    @Override
                    public void onError(Response<File> response) {
                      super.onError(response);
                      itemHolder.progressBar.stop();
                      itemHolder.downloadIcon.setVisibility(View.VISIBLE);
                      itemHolder.progressText.setVisibility(View.GONE);
                      // Passing null to putString removes the key, so the tab binds as not
                      // downloaded.
                      PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis",null).apply();
                      // Any partial file is deleted so a retry starts from an empty path.
                      File f = response.body();
                      if (f != null && f.exists()){
                        f.delete();
                      }
                      emojisDownloading = false;
                      emojisProgress = 0;
                      // The analytics event is chosen by the flag and the URL prefix together.
                      // After a swap, a cnUrls entry with useCnServer false logs as the US event.
                      if (NetWorkUtils.useCnServer && (currentUrls[p].contains("Exc3HNWXe3n91gtHZYKZk6juUs"))){
                        MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.eventLabel);
                      }else {
                        MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.eventLabel);
                      }
                      // use the other server for the next attempt
                      if (currentUrls == cnUrls){
                        currentUrls = usUrls;
                      }else {
                        currentUrls = cnUrls;
                      }
                      // Marks that the next attempt uses the other server; if that attempt is also
                      // slow, it shows the busy toast.
                      NetWorkUtils.serverSwitched = true;
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                      super.downloadProgress(progress);
                      itemHolder.progressText.setVisibility(View.VISIBLE);
                      // Float math keeps the fraction: currentSize 3,000,000 of totalSize
                      // 4,000,000 gives 0.75 × 100, rounded to 75.
                      int percent = Math.round(progress.currentSize* 1.0f / progress.totalSize * 1.0f *100);
                      emojisProgress = percent;
                      itemHolder.progressText.setText(String.valueOf(percent)+"%");
                      if (progress.currentSize == progress.totalSize){
                        long time7 = System.currentTimeMillis();
                        // Whole seconds by integer division: 30,999 ms gives 30 and is logged as
                        // "30", while 45,000 ms gives 45, which is over the limit and logged as
                        // the capped "31".
                        long time8 = (time7 - time6) / 1000;
                        if (time8 <=30){
                          MobclickAgent.onEvent(context, "download_time_static_sticker_para", String.valueOf(time8));
                        }else{
                          MobclickAgent.onEvent(context, "download_time_static_sticker_para", "31");
                          if(NetWorkUtils.serverSwitched){
                            try {
                              Toast.makeText(context, "The server is busy, please try later",Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                              e.printStackTrace();
                            }
                          }

                          if (NetWorkUtils.useCnServer && (currentUrls[p].contains("Exc3HNWXe3n91gtHZYKZk6juUs"))){
                            MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.eventLabel);
                          }else {
                            MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.eventLabel);
                          }
                          // Same swap as on failure.
                          if (currentUrls == cnUrls){
                            currentUrls = usUrls;
                          }else {
                            currentUrls = cnUrls;
                          }
                          NetWorkUtils.serverSwitched = true;
                        }
                      }
                    }
                  });

            } else {
              selectedPosition = p;
              notifyDataSetChanged();
              if (listener != null) {
                listener.onItemClick(itemHolder.itemView, p, file.getAbsolutePath());
              }
            }
            break;
          // Same flow as case 1, using the "other" key, folder, zip name and the other* fields.
          case 2:
            SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(context);
            String unzipStickerPath2 = sharedPreferences2.getString("other",null);
            File file2 = new File(DemoConstants.getStickerDir() + File.separator + "other");
            if (!file2.exists()||unzipStickerPath2==null) {
              if (!NetWorkUtils.isNetworkAvailable(context)){
                try {
                  Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                  e.printStackTrace();
                }
                otherProgress = 0;
                return;
              }
              // a download is already in progress
              if (otherProgress != 0){
                return;
              }
              final long time6 = System.currentTimeMillis();
              otherDownloading = true;
              itemHolder.progressBar.start();
              itemHolder.downloadIcon.setVisibility(View.GONE);
              String url2 = currentUrls[p];
              ((GetRequest) OkGo.get(SecretUtils.decodeUrl(url2)).tag(p))
                  .execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "scamera", "other.zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                      if (response.isSuccessful()) {
                        try {
                          itemHolder.progressBar.stop();
                          itemHolder.progressText.setVisibility(View.GONE);
                          // The same check before unpacking; on a rejected entry the catch resets
                          // otherDownloading and otherProgress.
                          checkZipEntries(response.body(), DemoConstants.getStickerDir());
                          ZipUtils.unzipFile(response.body().getAbsolutePath(),DemoConstants.getStickerDir());
                          PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", response.body().getAbsolutePath()).apply();
                          File file = response .body();
                          if (file != null && file.exists()){
                            file.delete();
                          }
                          otherDownloading = false;
                          selectedPosition = p;
                          notifyDataSetChanged();
                          File fileNew = new File(DemoConstants.getStickerDir() + File.separator + "other");
                          Intent intent=new Intent("show_online_sticker");
                          intent.putExtra("path",fileNew.getAbsolutePath());
                          context.sendBroadcast(intent);
                          NetWorkUtils.serverSwitched = false;
                        } catch (Exception e) {
                          e.printStackTrace();
                          otherDownloading = false;
                          otherProgress = 0;
                          notifyDataSetChanged();
                        }
                      }
                    }

                    @Override
                    public void onError(Response<File> response) {
                      super.onError(response);
                      itemHolder.progressBar.stop();
                      itemHolder.downloadIcon.setVisibility(View.VISIBLE);
                      itemHolder.progressText.setVisibility(View.GONE);
                      // Removes the "other" key so onBindViewHolder shows the download icon again.
                      PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other",null).apply();
                      File f = response.body();
                      if (f != null && f.exists()){
                        f.delete();
                      }
                      otherDownloading = false;
                      otherProgress = 0;
                      // Same analytics choice as on the emojis tab: the server flag and the cnUrls
                      // prefix must both match.
                      if (NetWorkUtils.useCnServer && (currentUrls[p].contains("Exc3HNWXe3n91gtHZYKZk6juUs"))){
                        MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.eventLabel);
                      }else {
                        MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.eventLabel);
                      }
                      // use the other server for the next attempt
                      if (currentUrls == cnUrls){
                        currentUrls = usUrls;
                      }else {
                        currentUrls = cnUrls;
                      }
                      NetWorkUtils.serverSwitched = true;
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                      super.downloadProgress(progress);
                      itemHolder.progressText.setVisibility(View.VISIBLE);
                      // Same rounding as the emojis tab: 1,000 of 4,000 bytes gives 25.
                      int percent = Math.round(progress.currentSize* 1.0f / progress.totalSize * 1.0f *100);
                      otherProgress = percent;
                      itemHolder.progressText.setText(String.valueOf(percent)+"%");
                      if (progress.currentSize == progress.totalSize){
                        long time7 = System.currentTimeMillis();
                        long time8 = (time7 - time6) / 1000;
                        if (time8 <=30){
                          MobclickAgent.onEvent(context, "download_time_static_sticker_para", String.valueOf(time8));
                        }else{
                          MobclickAgent.onEvent(context, "download_time_static_sticker_para", "31");
                          if(NetWorkUtils.serverSwitched){
                            try{
                              Toast.makeText(context, "The server is busy, please try later",Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e){
                              e.printStackTrace();
                            }
                          }
                          if (NetWorkUtils.useCnServer && (currentUrls[p].contains("Exc3HNWXe3n91gtHZYKZk6juUs"))){
                            MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.eventLabel);
                          }else {
                            MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.eventLabel);
                          }
                          // This swap affects both tabs, because currentUrls is shared: a slow
                          // "other" download also moves the next emojis request to the other
                          // server.
                          if (currentUrls == cnUrls){
                            currentUrls = usUrls;
                          }else {
                            currentUrls = cnUrls;
                          }
                          NetWorkUtils.serverSwitched = true;
                        }
                      }
                    }
                  });

            } else {
              // Already unpacked: select the tab and pass the folder path to the listener without
              // any network request.
              selectedPosition = p;
              notifyDataSetChanged();
              if (listener != null) {
                listener.onItemClick(itemHolder.itemView, p, file2.getAbsolutePath());
              }
            }
            break;
        }
      }
    });
  }

  /**
   * Always three here, one for each icon in tabIcons.
   */
  @Override public int getItemCount() {
    return tabIcons.length;
  }

  /**
   * Canonical paths resolve "." and ".." segments, so an entry named "../x" becomes a path outside
   * base and fails the prefix test. Adding File.separator keeps a sibling such as "stickers2" from
   * passing as a prefix match for "stickers". Only entry names are read; nothing is extracted.
   */
  private static void checkZipEntries(File zip, String destDir) throws IOException {
    String base = new File(destDir).getCanonicalPath();
    ZipFile zipFile = new ZipFile(zip);
    try {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while (entries.hasMoreElements()) {
        String name = entries.nextElement().getName();
        String path = new File(destDir, name).getCanonicalPath();
        // An entry that resolves exactly to base, such as "./", is accepted.
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
          throw new IOException("Invalid zip entry: " + name);
        }
      }
    } finally {
      // Closed in finally so the zip is released even when an entry is rejected, before unzipFile
      // opens it again.
      zipFile.close();
    }
  }

  /**
   * Fields are filled in onCreateViewHolder and read by onBindViewHolder and the download
   * callbacks of the bound item.
   */
  class ViewHolder extends RecyclerView.ViewHolder {

    public ImageView tabImage;
    public RotateLoading progressBar;
    public ImageView downloadIcon;
    public TextView progressText;
    ViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Replaces any earlier listener; null is allowed because every call site checks it before use.
   */
  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * unzipStickerPath is null for tab 0 and the unpacked folder path for tabs 1 and 2.
   */
  public interface OnItemClickListener {
    void onItemClick(View view, int position, String unzipStickerPath);
  }

  /**
   * Moves the highlight from outside without starting any download or calling the listener.
   */
  public void setSelectedPosition(int position) {
    this.selectedPosition = position;
    notifyDataSetChanged();
  }
}
