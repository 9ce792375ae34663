/*
 * Runs the sticker part of a store screen as six rows. Each row offers either apply, when its
 * sticker folder already exists under internal storage, or a free download. A download tap opens a
 * dialog that fetches the pack's zip with OkGo into the public Downloads folder. It then checks
 * that every entry stays inside the sticker directory, unzips it there, records preferences,
 * deletes the zip and rebinds all rows, which then find the new folder. An apply tap sends
 * broadcasts when a preference allows it. Row positions 0–5 become dialog indexes 1–6 in the
 * arrays that start with a stamp entry.
 */
package com.camera.function.main.FilterShop.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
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

import com.base.common.toast.ToastCompat;
import com.blankj.utilcode.util.ZipUtils;
import com.camera.s9.camera.R;
import com.edit.editlibrary.NumberProgressBar;
import com.edit.editlibrary.RecyclingTransitionView;
import com.edit.editlibrary.StickerResourceUtils;
import com.image.singleselector.utils.DensityUtil;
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
 * 商店界面贴纸Adapter
 */

public class FilterShopStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private SharedPreferences preferences;
    /**
     * One editor shared by the constructor's owner and every download callback; each put is
     * followed by its own apply().
     */
    private SharedPreferences.Editor editor;
    /**
     * Loaded once from the asset at fontPath and set on every row's name view when its holder is
     * created.
     */
    private Typeface typeface;
    private String fontPath = "fonts/ColorTube-2.otf";

    /**
     * Bind checks these with exists() to choose between apply and download state for the matching
     * row.
     */
    private File emojisDir;
    private File faceDir;
    private File glassDir;
    private File heartDir;
    private File shinesDir;
    private File starsDir;

    /**
     * Row order of the icons; its length (6) is also the item count, so bind positions run 0 to 5.
     */
    private int[] storeIconResIds = {R.drawable.ic_store_emoji, R.drawable.ic_store_face, R.drawable.ic_store_glass,
            R.drawable.ic_store_love, R.drawable.ic_store_flicker, R.drawable.ic_store_star};

    /**
     * A single dialog reference, replaced on each download tap and read later by that download's
     * callbacks and close buttons.
     */
    private Dialog dialog;
    /**
     * While false the download callbacks dismiss the dialog themselves; it is reset to false each
     * time a dialog opens.
     */
    private boolean keepDialog = false;

    /**
     * Indexed by dialog index, not row: entry 0 is stamp, which no row reaches, so row 0 (EMOJI)
     * uses index 1, "emojis".
     */
    private String[] stickerKeys = {"stamp", "emojis", "face", "glass", "heart", "shines", "stars"};

    /**
     * Same indexing as stickerKeys, so entries 0 and 1 both hold the emoji icon.
     */
    private int[] dialogImageResIds = {R.drawable.ic_store_emoji, R.drawable.ic_store_emoji,
            R.drawable.ic_store_face, R.drawable.ic_store_glass, R.drawable.ic_store_love,
            R.drawable.ic_store_flicker, R.drawable.ic_store_star};

    public FilterShopStickerAdapter(Context context) {
        this.context = context;
        // Default shared preferences are read for the main_filter_more switch and written with
        // sticker paths and download flags.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

        // Each folder path is fixed here, relative to the app's internal files directory.
        emojisDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/emojis");
        faceDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/face");
        glassDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/glass");
        heartDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/heart");
        shinesDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/shines");
        starsDir = new File(context.getFilesDir() + File.separator + "Scamera/Sticker/stars");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder type, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_effect_shop,
                parent, false);
        FilterGroupViewHolder vh = new FilterGroupViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates FilterGroupViewHolder.
        bindHolder((FilterGroupViewHolder) holder, position);
    }

    /**
     * Sets icon, label and state for the row, then installs click listeners that capture this
     * position. After a download, notifyDataSetChanged reruns this for every row, so a pack whose
     * folder now exists switches to apply.
     */
    private void bindHolder(final FilterGroupViewHolder holder, final int position) {
        // The position is stored as the progress view's tag; nothing in this class reads it back.
        holder.downloadView.setTag(position);
        holder.backgroundView.setImageResource(storeIconResIds[position]);

        // No default branch: with six items only 0–5 arrive here, and each case tests its own
        // folder.
        switch (position) {
            case 0:
                holder.nameView.setText("EMOJI");

                // Folder existence, not the download_emoji preference, decides which state is
                // shown.
                if (emojisDir != null && emojisDir.exists()) {
                    showApplyState(holder);
                } else {
                    showDownloadState(holder);
                }
                break;
            case 1:
                holder.nameView.setText("FACE");

                if (faceDir != null && faceDir.exists()) {
                    showApplyState(holder);
                } else {
                    showDownloadState(holder);
                }
                break;
            case 2:
                holder.nameView.setText("GLASS");

                if (glassDir != null && glassDir.exists()) {
                    showApplyState(holder);
                } else {
                    showDownloadState(holder);
                }
                break;
            case 3:
                holder.nameView.setText("LOVE");

                if (heartDir != null && heartDir.exists()) {
                    showApplyState(holder);
                } else {
                    showDownloadState(holder);
                }
                break;
            case 4:
                holder.nameView.setText("FLICKER");

                if (shinesDir != null && shinesDir.exists()) {
                    showApplyState(holder);
                } else {
                    showDownloadState(holder);
                }
                break;
            case 5:
                holder.nameView.setText("STAR");

                if (starsDir != null && starsDir.exists()) {
                    showApplyState(holder);
                } else {
                    showDownloadState(holder);
                }
                break;
        }

        // The listener is set again on every bind, so a recycled view always acts for its current
        // position.
        holder.applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply does nothing unless main_filter_more is true, false by default. Each
                // branch sends the row's apply action first and then the action that finishes the
                // shop activity.
                if (preferences.getBoolean("main_filter_more", false)) {
                    switch (position) {
                        case 0:
                            context.sendBroadcast(new Intent("apply_store_emoji"));
                            context.sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                        case 1:
                            context.sendBroadcast(new Intent("apply_store_face"));
                            context.sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                        case 2:
                            context.sendBroadcast(new Intent("apply_store_glass"));
                            context.sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                        case 3:
                            context.sendBroadcast(new Intent("apply_store_love"));
                            context.sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                        case 4:
                            context.sendBroadcast(new Intent("apply_store_flicker"));
                            context.sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                        case 5:
                            context.sendBroadcast(new Intent("apply_store_star"));
                            context.sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                    }
                }
            }
        });

        // A download tap both opens the dialog and reports an analytics event whose value is the
        // row's label in lower case.
        holder.freeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 对话框相关数组第 0 项为 stamp，贴纸下标从 1 开始
                showDownloadDialog(position + 1);

                switch (position) {
                    case 0:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "emoji");
                        break;
                    case 1:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "face");
                        break;
                    case 2:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "glass");
                        break;
                    case 3:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "love");
                        break;
                    case 4:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "flicker");
                        break;
                    case 5:
                        MobclickAgent.onEvent(context, "store_click_sticker_para", "star");
                        break;
                }
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        // Six rows, one per store icon.
        return storeIconResIds.length;
    }

    /**
     * Looks up the five row views once; the custom typeface is applied here rather than on every
     * bind.
     */
    private class FilterGroupViewHolder extends RecyclerView.ViewHolder {

        public ImageView backgroundView;
        public TextView nameView;
        public RecyclingTransitionView downloadView;
        public ImageView freeView;
        public ImageView applyView;

        public FilterGroupViewHolder(View itemView) {
            super(itemView);

            backgroundView = (ImageView) itemView.findViewById(R.id.background);
            nameView = (TextView) itemView.findViewById(R.id.text_name);
            downloadView = (RecyclingTransitionView) itemView.findViewById(R.id.download);
            freeView = (ImageView) itemView.findViewById(R.id.free);
            applyView = (ImageView) itemView.findViewById(R.id.apply);

            nameView.setTypeface(typeface);
        }
    }

    /**
     * Only the free button is visible; the progress view is reset and hidden so a recycled row
     * shows no old progress.
     */
    private void showDownloadState(FilterGroupViewHolder holder) {
        holder.freeView.setVisibility(View.VISIBLE);
        holder.downloadView.reset();
        holder.applyView.setVisibility(View.GONE);
        holder.downloadView.setVisibility(View.GONE);
    }

    /**
     * Only the apply button is visible; the progress view is reset and hidden as in the download
     * state.
     */
    private void showApplyState(FilterGroupViewHolder holder) {
        holder.freeView.setVisibility(View.GONE);
        holder.downloadView.reset();
        holder.downloadView.setVisibility(View.GONE);
        holder.applyView.setVisibility(View.VISIBLE);
    }

    /**
     * Expects index 1–6 so it lines up with stickerKeys, dialogImageResIds and the download flags.
     * Without a network it only shows a toast; otherwise it builds the dialog and starts the
     * request before the dialog is shown.
     */
    private void showDownloadDialog(final int index) {
        if (isNetworkAvailable(context)) {
            dialog = new Dialog(context);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // The platform title divider exists only on some dialog themes, so the lookup can
            // yield no view and is null-checked before making it transparent.
            int headerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View headerView = dialog.findViewById(headerId);
            if (headerView != null) {
                headerView.setBackgroundColor(Color.TRANSPARENT);
            }

            View rootView = View.inflate(context, R.layout.dialog_download_store, null);

            final ImageView closeAdView = rootView.findViewById(R.id.close_ad);
            ImageView imageView = rootView.findViewById(R.id.logo);
            FrameLayout closeLayout = rootView.findViewById(R.id.close);
            final TextView textView = rootView.findViewById(R.id.content);
            final NumberProgressBar numberProgressBar = rootView.findViewById(R.id.number_bar);
            LinearLayout adLayout = rootView.findViewById(R.id.ad_layout);
            FrameLayout frameAdLayout = rootView.findViewById(R.id.frame_ad_layout);
            View frameDivideView = rootView.findViewById(R.id.divider);

            dialog.setContentView(rootView);
            // The back key may cancel the dialog, which runs the dismiss listener and stops the
            // request; a touch outside is ignored.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            imageView.setImageResource(dialogImageResIds[index]);

            keepDialog = false;

            // The ad close button, ad frame and divider are hidden, leaving the plain close
            // control as the only way out besides back.
            closeAdView.setVisibility(View.GONE);

            frameAdLayout.setVisibility(View.GONE);
            frameDivideView.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);

            // URL, zip file name and unzip target all come from StickerResourceUtils using the
            // same index as the local arrays.
            String url = StickerResourceUtils.getDownloadUrl(index);
            final String stickerKey = stickerKeys[index];
            final String fileName = StickerResourceUtils.fileNames[index];
            final String zipFilePath = StickerResourceUtils.getStickerDirPath(context);

            // The zip is written to Downloads/PhotoEditor; mkdirs creates the folder first when it
            // is missing.
            final String downFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + "/PhotoEditor";

            File dirFiles = new File(downFilePath);
            if (!dirFiles.exists()) {
                dirFiles.mkdirs();
            }

            ((GetRequest) OkGo.get(url).tag(index))
                    .execute(new FileCallback(downFilePath, fileName) {
                        // Steps run in order: dismiss, validate entries, unzip, store the zip
                        // path, delete the zip, set the flag, rebind. Any exception skips the rest
                        // and is printed. For example, a failed entry check leaves the zip in
                        // Downloads and sets no flag.
                        @Override
                        public void onSuccess(Response<File> response) {
                            if (response.isSuccessful()) {

                                try {
                                    if (!keepDialog) {
                                        dialog.dismiss();
                                    }

                                    // Example with target /x/Sticker: entry emojis/a.png resolves
                                    // to /x/Sticker/emojis/a.png and passes; ../a.png resolves to
                                    // /x/a.png, fails, and nothing is unzipped.
                                    if (!isZipEntriesInsideDir(response.body().getAbsolutePath(), zipFilePath)) {
                                        throw new IOException("Invalid zip entry");
                                    }
                                    ZipUtils.unzipFile(response.body().getAbsolutePath(), zipFilePath);

                                    // The preference under the sticker key receives the zip's
                                    // path, written before that file is deleted below.
                                    editor.putString(stickerKey, response.body().getAbsolutePath()).apply();

                                    File file = response.body();
                                    if (file != null && file.exists() ) {
                                        file.delete();
                                    }

                                    // Cases use the dialog index 1–6, so index 1 marks emoji,
                                    // matching row 0.
                                    switch (index) {
                                        case 1:
                                            editor.putBoolean("download_emoji", true).apply();
                                            break;
                                        case 2:
                                            editor.putBoolean("download_face", true).apply();
                                            break;
                                        case 3:
                                            editor.putBoolean("download_glass", true).apply();
                                            break;
                                        case 4:
                                            editor.putBoolean("download_love", true).apply();
                                            break;
                                        case 5:
                                            editor.putBoolean("download_flicker", true).apply();
                                            break;
                                        case 6:
                                            editor.putBoolean("download_star", true).apply();
                                            break;
                                    }

                                    // Rebinding every row reruns the folder checks, so the
                                    // downloaded row now shows apply.
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            if (!keepDialog) {
                                dialog.dismiss();
                            }

                            textView.setText("Error!");

                            OkGo.getInstance().cancelTag(index);
                            File file = response.body();
                            if (file != null && file.exists() ) {
                                file.delete();
                            }

                            switch (index) {
                                case 1:
                                    editor.putBoolean("download_emoji", false).apply();
                                    break;
                                case 2:
                                    editor.putBoolean("download_face", false).apply();
                                    break;
                                case 3:
                                    editor.putBoolean("download_glass", false).apply();
                                    break;
                                case 4:
                                    editor.putBoolean("download_love", false).apply();
                                    break;
                                case 5:
                                    editor.putBoolean("download_flicker", false).apply();
                                    break;
                                case 6:
                                    editor.putBoolean("download_star", false).apply();
                                    break;
                            }

                            notifyDataSetChanged();
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);

                            // Percentage of bytes received, e.g. 512 of 2048 gives 0.25 × 100 =
                            // 25.
                            int progressInt = Math.round(((float) progress.currentSize / progress.totalSize) * 1.0f * 100);
                            numberProgressBar.setProgress(progressInt);

                            // The dialog text switches once the received size equals the total
                            // size.
                            if (progress.currentSize == progress.totalSize) {
                                textView.setText("Downloaded");
                            }
                        }
                    });

            // Both close controls dismiss and cancel the request tagged with this index; the
            // dismiss listener cancels it again.
            closeAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    OkGo.getInstance().cancelTag(index);
                }
            });

            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    OkGo.getInstance().cancelTag(index);
                }
            });

            // Dismissal from any path, including back-key cancel and the success and error
            // callbacks, cancels the request tagged with this index.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    OkGo.getInstance().cancelTag(index);
                }
            });

            // Window size is applied after show(): 326 dp converted to pixels wide, content
            // height, centred. Any exception from showing or sizing is printed and swallowed.
            try {
                dialog.show();

                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = Math.round(DensityUtil.dp2px(context, 326));
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Showing the toast is wrapped so a failure there is only printed.
                ToastCompat.makeText(context, "No network", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves each entry against the target folder and compares canonical paths, so ".." segments
     * are followed before the test. The prefix ends with a separator, so /x/StickerOld/a does not
     * pass for /x/Sticker. An entry equal to the folder itself passes, and an empty zip returns
     * true. Failure to open the zip throws IOException to the caller.
     */
    private static boolean isZipEntriesInsideDir(String zipPath, String destDirPath) throws IOException {
        File destDir = new File(destDirPath);
        String destCanonical = destDir.getCanonicalPath();
        String destPrefix = destCanonical.endsWith(File.separator) ? destCanonical : destCanonical + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String entryPath = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                if (!entryPath.equals(destCanonical) && !entryPath.startsWith(destPrefix)) {
                    return false;
                }
            }
        } finally {
            // The zip is closed in finally, so an early false return also releases it.
            zip.close();
        }
        return true;
    }

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context or no active network both give false; otherwise the active network's
        // availability is returned.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }
}
