/*
 * Builds a title frame image for a video. Candidate frames come from the chosen images and videos,
 * the user picks one of them or an uploaded image as the background of a fixed-size area, and text
 * stickers can be placed on top. Saving snapshots that area, writes a double-size JPEG and hands
 * the bitmap to the owning VideoEditActivity. The host sets the edit activity, the area size and
 * the image paths, then calls loadVideoFrames once the views exist. Frames are gathered on a
 * worker thread and swapped into the adapter on the UI thread. Flags in the default
 * SharedPreferences (is_use_upload, upload_path, need_add_frame, Add_TEXT_IN_TITLE_FRAME) carry
 * the chosen background across loads.
 */
package com.video.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.SoftKeyBoardListener;
import com.base.common.loading.RotateLoading;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lanbetec.imageselector.utils.ImageSelectorUtils;
import com.video.editor.cool.R;
import com.video.editor.cropimage.CropImageActivity;
import com.video.editor.view.StickerContentLayout;
import com.video.editor.view.TextSticker;
import com.video.editor.view.TextStickerEditLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * View fields are filled by findViews; the list and selection fields are shared between the UI
 * listeners and the frame loader's UI-thread callback.
 */
public class VideoTitleFrameFragment extends Fragment {
    private View rootView;
    private ImageView backButton;
    private TextView saveButton;
    private FrameLayout middleLayout;
    private FrameLayout imageLayout;
    private FrameLayout bottomLayout;
    private ImageView previewImage;
    private RecyclerView frameRecycler;
    private TextView tipText;
    private ImageView uploadImage;
    private View uploadImageSelect;
    private LinearLayout uploadButton;
    private LinearLayout addTextButton;
    private RotateLoading progressLoading;
    /**
     * Public so other code can drive the text editor; every text sent from it goes to
     * selectedSticker.
     */
    public TextStickerEditLayout textStickerEditLayout;
    public StickerContentLayout stickerContentLayout;
    /**
     * Target of text sent from the edit layout; it is set when a sticker is added or selected and
     * cleared to null when a sticker is deleted.
     */
    public TextSticker selectedSticker;
    /**
     * Own copy of the source paths, filled by setImagePaths and read by the loader thread.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Backing list of FrameAdapter, in path order: one entry per image and up to one per whole
     * second of each video. It is replaced only on the UI thread once loading finishes.
     */
    private ArrayList<Bitmap> frameBitmaps = new ArrayList<>();
    /**
     * Stays null until an uploaded image is applied or restored; until then tapping the upload
     * thumbnail does nothing.
     */
    private Bitmap uploadBitmap;
    private FrameAdapter frameAdapter;
    /**
     * Index into frameBitmaps of the highlighted frame, or -1 when the uploaded image is the
     * preview. It starts at 0, so the first frame is highlighted after loading.
     */
    private int selectedFrameIndex = 0;
    private VideoEditActivity editActivity;
    /**
     * Pixel size that imageLayout is set to in loadVideoFrames, also used by areaSized and
     * cropImage; both must be set before either runs.
     */
    private int areaWidth;
    private int areaHeight;
    /**
     * List order only; onTop moves entries here without touching the view order in
     * stickerContentLayout.
     */
    public ArrayList<TextSticker> stickers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; views are looked up later in onActivityCreated once rootView
        // is set.
        rootView = inflater.inflate(R.layout.activity_video_frame, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before bindClickListeners, which attaches listeners to the fields this fills.
        findViews();

        bindClickListeners();

        // Forwards keyboard show and hide events to the text edit layout; the reported heights are
        // not used.
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                textStickerEditLayout.onKeyBoardShow();
            }

            @Override
            public void keyBoardHide(int height) {
                textStickerEditLayout.onKeyBoardHide();
            }
        });
    }

    /**
     * Wires the toolbar and bottom buttons, each of which also updates one of the preference
     * flags.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add-text flag is cleared before the check. While the input panel is open,
                // back closes the panel first, so a second press is needed to hide the fragment.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("Add_TEXT_IN_TITLE_FRAME", false).apply();
                if (textStickerEditLayout.inputLayout.getVisibility() == View.VISIBLE) {
                    textStickerEditLayout.closeButton.performClick();
                } else {
                    editActivity.hideTitleFrameFragment();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("Add_TEXT_IN_TITLE_FRAME", false).apply();
                // No sticker is left in edit mode before imageLayout is drawn into the bitmap.
                if (stickers.size() > 0) {
                    for (int i=0;i<stickers.size();i++) {
                        stickers.get(i).setInEdit(false);
                    }
                }

                // The snapshot includes every child of imageLayout, stickers included, and is then
                // doubled; for example, a 360x270 layout gives a 720x540 bitmap.
                Bitmap frameBitmap = ImageUtils.view2Bitmap(imageLayout);
                Bitmap twiceBitmap = Bitmap.createScaledBitmap(frameBitmap, 2 * frameBitmap.getWidth(), 2 * frameBitmap.getHeight(), true);
                // Written to a fixed name in the app's external files directory, so each save
                // replaces the previous one.
                ImageUtils.save(twiceBitmap, getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "video_first_frame_result.jpg", Bitmap.CompressFormat.JPEG);

                // Read by loadVideoFrames on a later load to decide whether to restore the
                // uploaded image as the preview.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("need_add_frame", true).apply();

                // The fragment is hidden first, then the doubled bitmap is passed to the activity.
                editActivity.hideTitleFrameFragment();
                editActivity.onTitleFrameSaved(twiceBitmap);
            }
        });

        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set while a sticker is being added; back and save reset it to false.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("Add_TEXT_IN_TITLE_FRAME", true).apply();
                addTextSticker();
            }
        });

        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reselects the uploaded image as the preview. The index of -1 makes every frame
                // item drop its highlight on rebind, and is_use_upload records the choice.
                if (uploadBitmap != null) {
                    try {
                        previewImage.setImageBitmap(uploadBitmap);
                        uploadImageSelect.setVisibility(View.VISIBLE);
                        selectedFrameIndex = -1;
                        if (frameAdapter != null) {
                            frameAdapter.notifyDataSetChanged();
                        }
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("is_use_upload", true).apply();
                    } catch (Exception ex) {
                    }
                }
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is_image_cutout is set as soon as the picker is opened, whether or not an image
                // is then picked.
                ImageSelectorUtils.openPhoto(getActivity(), 546, false, 6);
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("is_image_cutout", true).apply();
            }
        });
    }

    /**
     * Looks up the inflated views and adds the sticker layer to imageLayout.
     */
    private void findViews() {
        backButton = rootView.findViewById(R.id.back_up);
        saveButton = rootView.findViewById(R.id.btn_save);
        middleLayout = rootView.findViewById(R.id.middle_layout);
        imageLayout = rootView.findViewById(R.id.image_layout);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        previewImage = rootView.findViewById(R.id.image);
        frameRecycler = rootView.findViewById(R.id.image_recycler);
        tipText = rootView.findViewById(R.id.tip_text);
        uploadImage = rootView.findViewById(R.id.upload_image);
        uploadImageSelect = rootView.findViewById(R.id.upload_image_select);
        uploadButton = rootView.findViewById(R.id.btn_upload);
        addTextButton = rootView.findViewById(R.id.btn_add_text);
        progressLoading = rootView.findViewById(R.id.progress);

        textStickerEditLayout = rootView.findViewById(R.id.text_sticker_edit_layout);
        // Gives the edit layout its activity before any showEditLayout call.
        textStickerEditLayout.setActivity(getActivity());

        // Created in code and added after imageLayout's inflated children, so, as a FrameLayout
        // child filling its parent, it is drawn above them and captured by save.
        stickerContentLayout = new StickerContentLayout(getActivity());
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vlp.gravity = Gravity.CENTER;
        imageLayout.addView(stickerContentLayout, vlp);
    }

    /**
     * Adds a sticker with placeholder text and opens the editor on it. The two numbers passed to
     * the constructor are half the horizontal gap between the screen and imageLayout minus 10dp,
     * and 80dp. For example, with a 1080px screen, a 720px layout and density 3, the first is 180
     * - 30 = 150.
     */
    public void addTextSticker() {
        TextSticker sticker = new TextSticker(getActivity(), "Enter text",
                (ScreenUtils.getScreenWidth()-imageLayout.getWidth())/2-ConvertUtils.dp2px(10.0F),
                ConvertUtils.dp2px(80.0F));
        // Uses imageLayout's current laid-out size, which is 0 if this runs before layout.
        sticker.setParentSize(imageLayout.getWidth(), imageLayout.getHeight());

        sticker.setFontPathFromAsset("fonts/Roboto-Regular.ttf");

        // Returning true consumes the long click, so nothing else reacts to it.
        sticker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        sticker.setOperationListener(new TextSticker.OperationListener() {
            @Override
            public void onSelect(TextSticker z) {
                for (TextSticker z1 : stickers) {
                    z1.setInEdit(false);
                }
                selectedSticker = z;
                z.setInEdit(true);
            }

            @Override
            public void onEdit(TextSticker z) {
                textStickerEditLayout.setOnTextSendListener(new TextStickerEditLayout.OnTextSendListener() {
                    @Override
                    public void onTextSend(String str) {
                        if (selectedSticker != null) {
                            selectedSticker.setText(str);
                        }
                    }
                });
                textStickerEditLayout.showEditLayout(z.getText(), z);
            }

            @Override
            public void onTop(TextSticker z) {
                int currentIndex = stickers.indexOf(z);
                if (currentIndex == stickers.size()-1) {
                    return;
                }

                // Move the sticker to the end of the list
                TextSticker sticker = stickers.remove(currentIndex);
                stickers.add(stickers.size(), sticker);
            }

            @Override
            public void onDelete(TextSticker z) {
                stickers.remove(z);
                stickerContentLayout.removeView(z);
                z.isDeleted = true;
                selectedSticker = null;
                if (textStickerEditLayout.inputLayout.getVisibility() == View.VISIBLE) {
                    textStickerEditLayout.closeButton.performClick();
                } else {
                    textStickerEditLayout.resetEditing();
                }
            }
        });

        FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerContentLayout.addView(sticker, wlp);
        // Gives every new sticker a time range of 0 to 2000 ms and a creation timestamp.
        sticker.setStartTime(0L);
        sticker.setEndTime(2 * 1000L);
        sticker.setTimeStamp(System.currentTimeMillis());
        stickers.add(sticker);

        // The new sticker becomes the only selected one and goes straight into the editor.
        selectedSticker = sticker;
        sticker.setInEdit(true);
        textStickerEditLayout.setOnTextSendListener(new TextStickerEditLayout.OnTextSendListener() {
            @Override
            public void onTextSend(String str) {
                if (selectedSticker != null) {
                    selectedSticker.setText(str);
                }
            }
        });
        textStickerEditLayout.showEditLayout(sticker.getText(), sticker);
    }

    /**
     * Closes the panel through its close button, so it takes the same path as a user tap.
     */
    public void hideTextEditor() {
        if (textStickerEditLayout.inputLayout.getVisibility() == View.VISIBLE) {
            textStickerEditLayout.closeButton.performClick();
        }
    }

    /**
     * Same visibility check that the back button uses to decide between closing the editor and
     * hiding the fragment.
     */
    public boolean isTextEditVisible() {
        return textStickerEditLayout.inputLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * One item per entry of frameBitmaps; tapping an item makes that frame the preview.
     */
    private class FrameAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.video_frame_item, parent, false);
            return new FrameHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            FrameHolder frameHolder = (FrameHolder) holder;
            frameHolder.frameImage.setImageBitmap(frameBitmaps.get(position));

            // Only the item at selectedFrameIndex shows the indicator; -1 matches no item.
            if (selectedFrameIndex == position) {
                frameHolder.selectIndicator.setVisibility(View.VISIBLE);
            } else {
                frameHolder.selectIndicator.setVisibility(View.GONE);
            }

            // position is captured at bind time; notifyDataSetChanged rebinds every item, so
            // captured positions are refreshed after each selection.
            frameHolder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a frame drops the upload highlight and sets is_use_upload to false.
                    selectedFrameIndex = position;
                    notifyDataSetChanged();
                    previewImage.setImageBitmap(frameBitmaps.get(position));
                    uploadImageSelect.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("is_use_upload", false).apply();
                }
            });
        }

        @Override
        public int getItemCount() {
            return frameBitmaps.size();
        }
    }

    /**
     * Holds the thumbnail and its selection indicator for one frame item.
     */
    private class FrameHolder extends RecyclerView.ViewHolder  {
        public ImageView frameImage;
        public View selectIndicator;

        public FrameHolder(@NonNull View itemView) {
            super(itemView);

            frameImage = itemView.findViewById(R.id.item);
            selectIndicator = itemView.findViewById(R.id.item_select);
        }
    }

    /**
     * Read by loadVideoFrames, areaSized and cropImage.
     */
    public void setAreaHeight(int areaHeight) {
        this.areaHeight = areaHeight;
    }

    public void setAreaWidth(int areaWidth) {
        this.areaWidth = areaWidth;
    }

    /**
     * Shows an uploaded image as both preview and upload thumbnail, and keeps a bitmap made from
     * it so it can be reselected. It saves the image to frame_upload.jpg and records its path and
     * is_use_upload, so a later load can restore it. Any exception stops the remaining steps
     * silently, so the preferences may go unwritten.
     */
    public void applyUploadedImage(Bitmap bitmap) {
        try {
            tipText.setVisibility(View.GONE);
            uploadBitmap = Bitmap.createBitmap(bitmap);
            previewImage.setImageBitmap(bitmap);
            uploadImage.setImageBitmap(bitmap);
            uploadImageSelect.setVisibility(View.VISIBLE);
            selectedFrameIndex = -1;
            if (frameAdapter != null) {
                frameAdapter.notifyDataSetChanged();
            }

            String fileName = getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "frame_upload.jpg";
            ImageUtils.save(bitmap, fileName, Bitmap.CompressFormat.JPEG);
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("upload_path", fileName).apply();
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("is_use_upload", true).apply();
        } catch (Exception ex) {
        }
    }

    public void setEditActivity(VideoEditActivity activity) {
        this.editActivity = activity;
    }

    /**
     * Clears first, so each call replaces the earlier paths; later changes to the caller's list do
     * not reach this one.
     */
    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths.clear();
        this.imagePaths.addAll(imagePaths);
    }

    /**
     * Lays out the screen, shows the stored first frame at once, then gathers frame bitmaps on a
     * worker thread.
     */
    public void loadVideoFrames() {
        RelativeLayout.LayoutParams mLayoutParam=(RelativeLayout.LayoutParams)middleLayout.getLayoutParams();
        mLayoutParam.width = ScreenUtils.getScreenWidth();
        // The middle area is a square of screen width.
        mLayoutParam.height = ScreenUtils.getScreenWidth();
        middleLayout.setLayoutParams(mLayoutParam);

        RelativeLayout.LayoutParams bLayoutParam=(RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
        bLayoutParam.width = ScreenUtils.getScreenWidth();
        // The bottom area takes the rest of the height less 45dp; for example, 2340 - 1080 - 135 =
        // 1125 px on a 1080x2340 screen at density 3.
        bLayoutParam.height = ScreenUtils.getScreenHeight()-ScreenUtils.getScreenWidth()-ConvertUtils.dp2px(45.0F);
        bottomLayout.setLayoutParams(bLayoutParam);

        FrameLayout.LayoutParams milLayoutParam=(FrameLayout.LayoutParams)imageLayout.getLayoutParams();
        // imageLayout takes the exact area size, which fixes what save captures.
        milLayoutParam.width = areaWidth;
        milLayoutParam.height = areaHeight;
        imageLayout.setLayoutParams(milLayoutParam);

        String firstFrameUrl = getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "video_first_frame.jpg";
        Bitmap bitmap = ConfigUtils.getBitmapByPath(getActivity(), firstFrameUrl);
        previewImage.setImageBitmap(bitmap);

        progressLoading.setVisibility(View.VISIBLE);
        progressLoading.start();

        // Frames are collected into a local list, so the adapter's list is untouched until the
        // UI-thread swap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> frameBitmaps = new ArrayList<>();

                // Image paths give one bitmap each. Any other path is treated as video and gives
                // about one frame per second of duration, each scaled by areaSized.
                for (int i=0;i<imagePaths.size();i++) {
                    String file = imagePaths.get(i);
                    // Images are added at decoded size, without areaSized.
                    if (SaveBitmapUtils.isImage(file)) {
                        Bitmap bm = ConfigUtils.getBitmapByPath(getActivity(), file);
                        frameBitmaps.add(bm);
                    } else {
                        // From Android Q on, paths containing the app's package name are read
                        // directly, and other videos go through a content Uri from
                        // getVideoContentUri. Older versions always read the path directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            boolean isDownload = file.contains(AppUtils.getAppPackageName());
                            try {
                                if (isDownload) {
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    retriever.setDataSource(file);
                                    // The duration in ms is divided by 1000 in integer math; for
                                    // example, 4500 ms gives 4 frames at 0, 1, 2 and 3 s, and a
                                    // clip under one second gives none. A missing duration throws,
                                    // and the catch skips that video; frames added before an
                                    // exception stay in the list.
                                    int contentSize = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                                    for (int j = 0; j < contentSize; j++) {
                                        Bitmap bitmap;
                                        if (j == 0) {
                                            bitmap = retriever.getFrameAtTime(0);
                                            frameBitmaps.add(areaSized(bitmap));
                                        } else {
                                            // getFrameAtTime takes microseconds: frame j comes
                                            // from second j.
                                            bitmap = retriever.getFrameAtTime(j * 1000*1000);
                                            frameBitmaps.add(areaSized(bitmap));
                                        }
                                    }

                                    retriever.release();
                                } else {
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    retriever.setDataSource(getActivity(), SaveBitmapUtils.getVideoContentUri(getActivity(), file));
                                    int contentSize = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                                    for (int j = 0; j < contentSize; j++) {
                                        Bitmap bitmap;
                                        if (j == 0) {
                                            bitmap = retriever.getFrameAtTime(0);
                                            frameBitmaps.add(areaSized(bitmap));
                                        } else {
                                            bitmap = retriever.getFrameAtTime(j * 1000*1000);
                                            frameBitmaps.add(areaSized(bitmap));
                                        }
                                    }

                                    retriever.release();
                                }
                            } catch (Exception ex) {
                            }
                        } else {
                            try {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(file);
                                int contentSize = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                                for (int j = 0; j < contentSize; j++) {
                                    Bitmap bitmap;
                                    if (j == 0) {
                                        bitmap = retriever.getFrameAtTime(0);
                                        frameBitmaps.add(areaSized(bitmap));
                                    } else {
                                        bitmap = retriever.getFrameAtTime(j * 1000*1000);
                                        frameBitmaps.add(areaSized(bitmap));
                                    }
                                }

                                retriever.release();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }

                // getActivity() is null once the fragment is detached, and the resulting exception
                // leads to the fallback below.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The member list's contents are swapped in place, then a new
                                // horizontal adapter is set over it.
                                VideoTitleFrameFragment.this.frameBitmaps.clear();
                                VideoTitleFrameFragment.this.frameBitmaps.addAll(frameBitmaps);
                                progressLoading.stop();
                                progressLoading.setVisibility(View.GONE);
                                frameRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                                frameAdapter = new FrameAdapter();
                                frameRecycler.setAdapter(frameAdapter);

                                // The upload is restored only when need_add_frame and
                                // is_use_upload are both set and upload_path decodes. It repeats
                                // applyUploadedImage's view updates without saving the file again.
                                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("need_add_frame", false)) {
                                    if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_use_upload", false)) {
                                        String uploadPath = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("upload_path", null);
                                        if (uploadPath != null) {
                                            Bitmap uploadBM = ConfigUtils.getBitmapByPath(getActivity(), uploadPath);
                                            if (uploadBM != null) {
                                                tipText.setVisibility(View.GONE);
                                                uploadBitmap = Bitmap.createBitmap(uploadBM);
                                                previewImage.setImageBitmap(uploadBM);
                                                uploadImage.setImageBitmap(uploadBM);
                                                uploadImageSelect.setVisibility(View.VISIBLE);
                                                selectedFrameIndex = -1;
                                                if (frameAdapter != null) {
                                                    frameAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                } catch (Exception ex) {
                    // The fallback runs the same update block through a Looper prepared on this
                    // worker thread.
                    Looper.prepare();  //绑定handler到子线程上
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoTitleFrameFragment.this.frameBitmaps.clear();
                                VideoTitleFrameFragment.this.frameBitmaps.addAll(frameBitmaps);
                                progressLoading.stop();
                                progressLoading.setVisibility(View.GONE);
                                frameRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                                frameAdapter = new FrameAdapter();
                                frameRecycler.setAdapter(frameAdapter);

                                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("need_add_frame", false)) {
                                    if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_use_upload", false)) {
                                        String uploadPath = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("upload_path", null);
                                        if (uploadPath != null) {
                                            Bitmap uploadBM = ConfigUtils.getBitmapByPath(getActivity(), uploadPath);
                                            if (uploadBM != null) {
                                                tipText.setVisibility(View.GONE);
                                                uploadBitmap = Bitmap.createBitmap(uploadBM);
                                                previewImage.setImageBitmap(uploadBM);
                                                uploadImage.setImageBitmap(uploadBM);
                                                uploadImageSelect.setVisibility(View.VISIBLE);
                                                selectedFrameIndex = -1;
                                                if (frameAdapter != null) {
                                                    frameAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                    // Blocks this worker thread to process posted messages until its looper quits.
                    Looper.loop();//进入循环消息处理机制
                }
            }
        }).start();
    }

    /**
     * A video frame scaled down to just cover imageLayout, the largest size it is shown at (the
     * preview crops it to the area and save captures the area), e.g. a 1920x1080 frame in a
     * 360x270 area becomes 480x270. Smaller frames and null are kept as they are.
     */
    private Bitmap areaSized(Bitmap frame) {
        // The larger of the two ratios makes the scaled frame reach the area on both axes; the
        // smaller would leave a gap along one of them.
        float scale = frame == null ? 1 : Math.max((float) areaWidth / frame.getWidth(), (float) areaHeight / frame.getHeight());
        return scale >= 1 ? frame : Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
    }

    /**
     * Opens the crop screen with the file path, the current area size and a from-frame flag as
     * extras; zeros are sent if the area size was never set.
     */
    public void cropImage(String filePath) {
        Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
        cropIntent.putExtra("extra_file_path", filePath);
        cropIntent.putExtra("extra_area_width", areaWidth);
        cropIntent.putExtra("extra_area_height", areaHeight);
        cropIntent.putExtra("extra_from_frame", true);
        startActivity(cropIntent);
        // Uses a custom enter animation and no exit animation for the outgoing screen.
        getActivity().overridePendingTransition(R.anim.activity_in, 0);
    }
}
