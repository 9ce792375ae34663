/*
 * Lists saved templates from the Template folder in the app's external files directory as a
 * two-column grid, and lets the user open or delete them. loadTemplates fills three parallel lists
 * of image paths, JSON paths and titles, and the adapter reads all three at the same position. A
 * tap sends that position's entries to TemplatePreviewActivity. A long tap opens a confirm dialog
 * that deletes both files and removes the position from every list. The activity closes itself
 * once the last template is gone, and an imageless folder is wiped on entry.
 */
package com.video.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.base.common.utils.ToastDialogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;
import com.video.editor.view.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TemplateActivity extends AppCompatActivity {
    /**
     * The three lists are indexed together: entry i of imagePaths, jsonPaths and titles describes
     * one template, and deletion removes the same index from all three so they stay aligned.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<String> jsonPaths = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    private Context context;
    private LinearLayout backButtonLayout;

    private RecyclerView templateList;
    private TemplateListAdapter templateAdapter;

    /**
     * Built once in onCreate and applied to every thumbnail request the adapter makes.
     */
    private RequestOptions glideOptions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_template);
        this.context = this;
        glideOptions = new RequestOptions();
        // frame(1000) picks the frame at 1000 microseconds when a source is a video; the
        // placeholder shows until the image loads.
        glideOptions.frame(1000).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().dontAnimate().placeholder(R.drawable.ic_video_thumb_default);

        // initViews must run before initBackButton because it is what finds backButtonLayout; in
        // the reverse order the listener would be set on a null view.
        initViews();
        initBackButton();
        this.getWindow().setBackgroundDrawable(null);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Back matches the on-screen back button: finish with the activity_out exit animation and
        // consume the key.
        if (key == KeyEvent.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(key, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent's onResume and onPause are called in pairs around each period this screen
        // is in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initBackButton() {
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemplateActivity.this.finish();
                TemplateActivity.this.overridePendingTransition(0, R.anim.activity_out);
            }
        });
    }

    private void initViews() {
        // Loading first means the adapter already sees the filled lists when it is attached.
        loadTemplates();

        backButtonLayout = this.findViewById(R.id.back_up);

        templateList = (RecyclerView) this.findViewById(R.id.template_list);
        templateAdapter = new TemplateListAdapter();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        templateList.setLayoutManager(layoutManager);
        templateList.setAdapter(templateAdapter);

        // With no images found, everything left in the Template folder, such as a JSON file
        // without its image, is deleted; failures are ignored.
        if (imagePaths.size() == 0) {
            try {
                FileUtils.deleteAllInDir(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Template");
            } catch (Exception ignored) {

            }
        }

        // Ten dp of left and right spacing and none above or below, passed to SpacesItemDecoration
        // for the two-column grid.
        HashMap<String, Integer> mHashMap = new HashMap<>();
        mHashMap.put("top_space", ConvertUtils.dp2px(0));
        mHashMap.put("bottom_space", ConvertUtils.dp2px(0));
        mHashMap.put("left_space", ConvertUtils.dp2px(10));
        mHashMap.put("right_space", ConvertUtils.dp2px(10));
        templateList.addItemDecoration(new SpacesItemDecoration(2, mHashMap, true));
    }


    /**
     * Rebuilds the lists from scratch. A file goes to imagePaths if its absolute path contains
     * .jpg, otherwise to jsonPaths if it contains .json; other files are ignored. Titles are the
     * image names without extension. All three lists are then sorted separately, so pairing by
     * index relies on matching base names sorting alike. Example: b.json, a.jpg, b.jpg, a.json
     * give images [a.jpg, b.jpg], JSONs [a.json, b.json] and titles [a, b].
     */
    private void loadTemplates() {
        imagePaths.clear();
        jsonPaths.clear();
        this.titles.clear();

        String dirPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Template";
        if (FileUtils.listFilesInDir(dirPath).size() > 0) {
            List<File> files = FileUtils.listFilesInDir(dirPath);
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                if (file.getAbsolutePath().contains(".jpg")) {
                    this.imagePaths.add(file.getAbsolutePath());
                } else if (file.getAbsolutePath().contains(".json")) {
                    this.jsonPaths.add(file.getAbsolutePath());
                }
            }

            for (int i = 0; i < this.imagePaths.size(); i++) {
                this.titles.add(FileUtils.getFileNameNoExtension(imagePaths.get(i)));
            }

            Collections.sort(this.imagePaths);
            Collections.sort(this.jsonPaths);
            Collections.sort(this.titles);
        }
    }


    private class ThemeListHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView iconView;
        public TextView titleView;

        public ThemeListHolder(View itemView) {
            super(itemView);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.template_item);
            this.iconView = (ImageView) itemView.findViewById(R.id.template_icon);
            this.titleView = (TextView) itemView.findViewById(R.id.template_title);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.iconView.getLayoutParams();

            // Square icon side is half of the screen width minus 74 dp. Example: a 1080 px screen
            // at density 3 gives (1080 - 222) / 2 = 429 px.
            int width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(74)) / 2;
            layoutParams.width = width;
            layoutParams.height = width;
            this.iconView.setLayoutParams(layoutParams);
        }
    }


    /**
     * Reads the activity's lists directly. The item count comes from imagePaths alone, so binding
     * expects titles and jsonPaths to hold at least as many entries.
     */
    private class TemplateListAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                // thumbnail(0.1f) loads a tenth-size copy first and shows it until the full image
                // arrives. Any exception while binding is swallowed, leaving the row as it was.
                Glide.with(context).applyDefaultRequestOptions(glideOptions).load(imagePaths.get(position)).thumbnail(0.1f).into(((ThemeListHolder) holder).iconView);

                ((ThemeListHolder) holder).titleView.setText(titles.get(position));

                ((ThemeListHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The listeners capture position at bind time; deletion calls
                            // notifyDataSetChanged, so every row is rebound and picks up current
                            // positions.
                            Intent intent = new Intent(context, TemplatePreviewActivity.class);
                            intent.putExtra("template_title", titles.get(position));
                            intent.putExtra("template_image_path", imagePaths.get(position));
                            intent.putExtra("template_json_path", jsonPaths.get(position));
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        } catch (Exception e) {
                            try {
                                // A failure here, such as no JSON entry at this index, shows the
                                // error toast on the top activity instead of crashing.
                                ToastDialogUtils.showToast(context, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                            } catch (Exception e1) {
                            }
                        }
                    }
                });

                ((ThemeListHolder) holder).itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // dialog is final so the inner listeners can use it. The catch below
                        // returns, which is what lets the compiler treat dialog as assigned when
                        // show is reached.
                        final Dialog dialog;

                        try {
                            View dialogView = View.inflate(TemplateActivity.this, R.layout.dialog_template_delete, null);
                            TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
                            TextView confirm = (TextView) dialogView.findViewById(R.id.confirm);
                            dialog = new Dialog(TemplateActivity.this);
                            dialog.setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            // getIdentifier returns 0 when the platform has no titleDivider id;
                            // whenever the lookup finds no view, the colour change is skipped.
                            // Colour 0 is fully transparent, which hides the divider.
                            View titleDivider = dialog.findViewById(TemplateActivity.this.getResources().getIdentifier("android:id/titleDivider", null, null));
                            if (titleDivider != null) {
                                titleDivider.setBackgroundColor(0);
                            }
                            cancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            // Deletes both files first, then removes the same index from titles,
                            // imagePaths and jsonPaths so the lists stay aligned. Any exception
                            // silently stops the remaining steps.
                            confirm.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        dialog.dismiss();
                                        FileUtils.delete(imagePaths.get(position));
                                        FileUtils.delete(jsonPaths.get(position));
                                        titles.remove(position);
                                        imagePaths.remove(position);
                                        jsonPaths.remove(position);
                                        TemplateListAdapter.this.notifyDataSetChanged();
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            // Runs after any dismissal, cancel included. The 200 ms delay lets the
                            // dialog close before the check, and the activity finishes only when
                            // no images remain.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    TemplateActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                        public void run() {
                                            if (imagePaths.size() == 0) {
                                                TemplateActivity.this.finish();
                                                TemplateActivity.this.overridePendingTransition(0, R.anim.activity_out);
                                            }
                                        }
                                    }, 200L);
                                }
                            });
                        } catch (Exception e) {
                            try {
                                ToastDialogUtils.showToast(context, ActivityUtils.getTopActivity().getWindow().getDecorView(), getResources().getString(R.string.error), ToastDialogUtils.Toast_SHORT);
                            } catch (Exception e1) {
                            }
                            return true;
                        }

                        try {
                            dialog.show();
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                            // Attributes are changed after show: 330 dp wide, height -2
                            // (WRAP_CONTENT) and gravity 16 (Gravity.CENTER_VERTICAL). Back
                            // cancels the dialog, but a touch outside does not.
                            lp.width = Math.round(ConvertUtils.dp2px((float) 330));
                            lp.height = -2;
                            lp.gravity = 16;
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.getWindow().setAttributes(lp);
                        } catch (Exception e) {
                        }

                        // Returning true consumes the long press, so the normal click does not
                        // also fire.
                        return true;
                    }
                });
            } catch (Exception ex) {
            }

        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches rows itself.
            View view = LayoutInflater.from(context).inflate(R.layout.template_list_item, parent, false);
            return new ThemeListHolder(view);
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }
    }
}
