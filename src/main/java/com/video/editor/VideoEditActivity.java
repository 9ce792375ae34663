/*
 * onCreate reads the clip paths from the intent or from a draft, rejects paths the editor can't
 * open and adds the hidden panels. A worker thread then turns photos into 3 s clips and probes
 * each clip to chain start and end times. Back on the UI thread, it fills the static videoBeanList
 * and builds the preview. Panels share one slot: showPanel records the panel, and onConfirm or
 * onCancel either stores what it changed in the kept fields or puts those back before closePanel.
 * Music runs in a second player that syncMusic keeps in step with the timeline.
 */
package com.video.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.ToastDialogUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.bean.VideoBean;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.filter.more.filter.GlFilter;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.util.egl.GlFilterList;
import com.util.egl.GlFilterPeriod;
import com.video.editor.adapter.RecyclerAdapter;
import com.video.editor.cool.R;
import com.video.editor.fragment.AddTextFragment;
import com.video.editor.fragment.ArtFxFragment;
import com.video.editor.fragment.BackgroundFragment;
import com.video.editor.fragment.BlendEditFragment;
import com.video.editor.fragment.FilterFragment;
import com.video.editor.fragment.FxFragment;
import com.video.editor.fragment.NetAnimationPagerFragment;
import com.video.editor.fragment.RemoveBgFragment;
import com.video.editor.fragment.TransitionFragment;
import com.video.editor.listener.MyItemTouchCallback;
import com.video.editor.themetemplate.TemplateConfig;
import com.video.editor.themetemplate.TemplateUtils;
import com.video.editor.util.DraftConfig;
import com.video.editor.util.OptionFilter;
import com.video.editor.view.BaseImageView;
import com.video.editor.view.BlendView;
import com.video.editor.view.BottomDialogFragment;
import com.video.editor.view.CustomPlayerControlView;
import com.video.editor.view.FxColorIndicatorBar;
import com.video.editor.view.GlPlayerView;
import com.video.editor.view.MPlayerView;
import com.video.editor.view.StickerTextView;
import com.video.editor.view.TemplateContentLayout;
import com.video.music.NewMusicActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import kotlin.Unit;

/**
 * The editor: the picked clips play one after another in the preview, the clip strip lists them
 * (tap to select, drag to reorder) and the menu opens one panel at a time. A panel's cancel puts
 * back what it changed on the preview since it opened; its confirm keeps it. Leaving the editor
 * saves the project as a draft in ext/draft.json.
 */
public class VideoEditActivity extends AppCompatActivity implements ArtFxFragment.OnTouchListener,
        FxFragment.OnTouchListener, BackgroundFragment.OnBackgroundEditListener, FilterFragment.OnFilterEditListener,
        RecyclerAdapter.AddTransitionClickListener, CustomPlayerControlView.ProgressUpdateListener,
        AddTextFragment.OnStickerTextChangeListener, BlendEditFragment.BlendEditListener, RemoveBgFragment.RemoveBgListener,
        TransitionFragment.OnTransitionListener {
    private static final int REQUEST_MUSIC = 1;
    /** The title frame's photo picker (VideoTitleFrameFragment asks with this code). */
    private static final int REQUEST_TITLE_PHOTO = 546;
    /** The remove-background panel's photo pick for a background. */
    private static final int REQUEST_BACKGROUND_PHOTO = 1124;
    /** Canvas modes of the preview's renderer: filled with a colour, or the frame blurred behind it. */
    private static final int CANVAS_COLOR = 1, CANVAS_BLUR = 2;

    /**
     * Read by other classes through getVideoList. onCreate replaces it with a fresh Vector for
     * each editor, so it has to be read again rather than cached.
     */
    public static Vector<VideoBean> videoBeanList = new Vector<>();

    private GlPlayerView playerView;
    private CustomPlayerControlView controlView;
    private RecyclerAdapter clipAdapter;
    private SimpleExoPlayer player;
    private SimpleExoPlayer musicPlayer;
    private String musicPath;
    /**
     * Id of the entry in draft.json that this project saves over. It is null for a new project
     * until the first save.
     */
    private String draftId;
    /**
     * The title kept from the draft. A new project takes the first clip's file name on save.
     */
    private String draftTitle;
    /** The draft the editor was opened from, whose filters and texts the panels ask to have put back. */
    private JSONObject draftState;
    /** The panel showing, or null. */
    private Fragment panel;
    private FilterFragment filterFragment;
    private BackgroundFragment backgroundFragment;
    private BlendEditFragment blendEditFragment;
    private RemoveBgFragment removeBgFragment;
    /** The blend over the preview, and the blend item, start and end kept by the last confirm. */
    private BlendView blendView;
    /**
     * Indexes 0, 1 and 2 mirror ConfigUtils.sBlendItemPosition, sBlendStartTime and sBlendEndTime.
     * All start at 0, meaning no blend.
     */
    private final int[] keptBlend = new int[3];
    /** The first clip when the remove-background panel opened. */
    private String removeBgSource;
    /**
     * One media source per clip, in videoBeanList order.
     */
    private ConcatenatingMediaSource source;
    /** The filter list of the preview each filter panel changes, and the filter it keeps there. */
    private final Map<Fragment, GlFilterList> panelFilters = new HashMap<>();
    /**
     * For each panel, the period its last confirm kept, or null when it kept none. Cancel puts
     * this back through setPanelFilter, and saveDraft writes every entry.
     */
    private final Map<Fragment, GlFilterPeriod> keptFilters = new HashMap<>();
    /**
     * The colour and blur now on the preview, and the pair kept by the background panel's last
     * confirm. Both start as white without blur.
     */
    private int canvasColor = Color.WHITE, keptCanvasColor = Color.WHITE;
    private boolean canvasBlur, keptCanvasBlur;
    /** The blend item shown over the preview at the playback position (0: none). */
    private int shownBlendItem;
    private AddTextFragment textFragment;
    private VideoTitleFrameFragment titleFrameFragment;
    private NetAnimationPagerFragment animationFragment;
    private TransitionFragment transitionFragment;
    /** The transition kept over the cut after each clip; the clip whose cut the transition panel is on, and what that cut had. */
    private final Map<VideoBean, GlFilter> transitions = new HashMap<>();
    private VideoBean transitionClip;
    private GlFilter keptTransition;
    private int keptTransitionIcon;
    /** Stickers put on the preview since the text or animation panel opened: cancel takes them off. */
    private final List<View> newStickers = new ArrayList<>();
    /** The texts of the text stickers on the preview. */
    private final List<String> renderedTexts = new ArrayList<>();
    /** The saved title frame, over the preview for its first 2 s. */
    private ImageView titleCover;

    /** Puts the kept canvas back over the one the renderer paints once its surface is ready. */
    private final BroadcastReceiver canvasReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCanvas(keptCanvasColor, keptCanvasBlur);
        }
    };

    /**
     * Clears the filter panel's list on a cancel_filter_action broadcast, but only while the
     * filter panel is the one showing.
     */
    private final BroadcastReceiver filterNoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (panel == filterFragment) {
                setPanelFilter(null);
            }
        }
    };

    /** Puts back what the draft kept when a panel asks: the filter, FX or art panel's filter, or the text stickers. */
    private final BroadcastReceiver draftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("restore_sticker_view".equals(intent.getAction())) {
                restoreTexts();
            } else {
                // The receiver is registered only for the four restore actions, so the final
                // branch means restore_art_filter_status.
                restoreFilter("restore_filter_status".equals(intent.getAction()) ? playerView.getFilterList()
                        : "restore_fx_filter_status".equals(intent.getAction()) ? playerView.getFxFilterList() : playerView.getArtFxFilterList());
            }
        }
    };

    /** The clip the user selected (the first one at the start). */
    public static String getVideoPath() {
        // selectedIndex is clamped to the last clip, so an index past the end still gives a path:
        // index 5 with 3 clips gives the third clip's.
        return videoBeanList.isEmpty() ? null : videoBeanList.get(Math.min(VideoBean.selectedIndex, videoBeanList.size() - 1)).getPath();
    }

    public static Vector<VideoBean> getVideoList() {
        return videoBeanList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        playerView = findViewById(R.id.edit_player);
        controlView = findViewById(R.id.edit_control);
        // Resets the shared clip list and selection, so nothing from an earlier editor carries
        // over.
        videoBeanList = new Vector<>();
        VideoBean.selectedIndex = 0;
        DraftConfig.isFromDraft = "draft".equals(getIntent().getStringExtra("video_source"));
        // readDraft also sets draftId and draftState. If the draft has music, it calls setMusic
        // now, and since player is still null the music waits, paused, until playback starts.
        final List<String> paths = DraftConfig.isFromDraft ? readDraft(getIntent().getStringExtra("draftIndex"))
                : getIntent().getStringArrayListExtra("video_pathList");
        // A missing or empty list, or a draft readDraft couldn't read (it gives null), ends the
        // editor with an error.
        if (paths == null || paths.isEmpty()) {
            showError();
            finish();
            return;
        }
        // Only paths from the intent are checked here. A draft's paths go straight to probing,
        // where a clip that can't be read is dropped.
        if (!DraftConfig.isFromDraft) {
            for (String path : paths) {
                if (!SaveBitmapUtils.isImage(path) && !SaveBitmapUtils.isNormalEditVideo(path)) {
                    // the editor can't open it: the home screen offers to convert it
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("goto_convert_video_format").putExtra("convert_video_path", path));
                    finish();
                    return;
                }
            }
        }
        // Must run before the worker's callback, because applyProjectState walks the panelFilters
        // map that addPanels fills.
        addPanels();
        ConfigUtils.sIsTemplateEdit = getIntent().getBooleanExtra("template_edit", false);
        findViewById(R.id.edit_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.edit_music).setOnClickListener(v -> openMusicPicker());
        // Registered for the activity's whole life and removed in onDestroy, like the other two
        // receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(filterNoneReceiver, new IntentFilter("cancel_filter_action"));
        if (DraftConfig.isFromDraft) {
            IntentFilter restore = new IntentFilter("restore_filter_status");
            restore.addAction("restore_fx_filter_status");
            restore.addAction("restore_art_filter_status");
            restore.addAction("restore_sticker_view");
            LocalBroadcastManager.getInstance(this).registerReceiver(draftReceiver, restore);
        }
        // Photo conversion and probing run FFmpeg and FFprobe synchronously, so they run here off
        // the main thread.
        new Thread(() -> {
            Vector<VideoBean> clips = new Vector<>();
            for (String path : paths) {
                String clipPath = SaveBitmapUtils.isImage(path) ? stillClip(path) : path;
                // Each clip starts at the previous kept clip's end: a photo (3 s) then a 10 s
                // video give 0–3000 and 3000–13000 ms. A clip that fails is dropped without
                // leaving a gap.
                VideoBean clip = clipPath == null ? null : probeClip(clipPath, clips.isEmpty() ? 0 : clips.lastElement().getEndTime());
                if (clip != null) {
                    clips.add(clip);
                }
            }
            // With no usable clip the editor closes. If the activity was destroyed in the
            // meantime, the results are dropped.
            runOnUiThread(() -> {
                if (clips.isEmpty()) {
                    showError();
                    finish();
                } else if (!isDestroyed()) {
                    videoBeanList.addAll(clips);
                    // startPreview comes first because it builds the player, the clip strip and
                    // the timeline panels that the project state and template are applied over.
                    startPreview();
                    applyProjectState();
                    if (ConfigUtils.sIsTemplateEdit) {
                        loadThemeTemplate();
                    }
                }
            });
        }).start();
        // An editMode extra of 9 opens the music picker at once, before the clips finish loading.
        if (getIntent().getIntExtra("editMode", -1) == 9) {
            openMusicPicker();
        }
    }

    /** Reads a clip's length with FFprobe and its shape from its metadata; null when it can't be read. */
    private static VideoBean probeClip(String path, long startTime) {
        MediaInformation info = FFprobe.getMediaInformation(path);
        if (info == null || info.getDuration() == null) {
            return null;
        }
        VideoBean clip = new VideoBean();
        clip.setPath(path);
        clip.setMediaInfo(info);
        // FFprobe reports seconds as text, so "12.345" becomes 12345 ms, and any fraction of a
        // millisecond is cut off.
        clip.setDuration((long) (Double.parseDouble(info.getDuration()) * 1000));
        clip.setStartTime(startTime);
        // End is start plus length, so consecutive clips abut with no gap.
        clip.setEndTime(startTime + clip.getDuration());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            float width = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            float height = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            clip.setRotation(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            // A rotation of 90 or 270 swaps the sides: a 1920x1080 clip stored with rotation 90
            // gets 1080/1920 = 0.5625.
            clip.setOriginalRatio(clip.getRotation() % 180 == 0 ? width / height : height / width);
        } catch (Exception e) {
            // the shape stays unknown (0) and the preview keeps its layout
        } finally {
            // A failure to release is swallowed, so the probed clip is still returned.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        // Every clip starts on its own shape, under the ratio name "original".
        clip.setRatio("original", clip.getOriginalRatio());
        return clip;
    }

    /** A photo as a still clip of 3 s (ext/photo_clips) that the preview plays like a video; null if ffmpeg fails. */
    private String stillClip(String photo) {
        // The file name comes from the path's hash, so picking the same photo again writes the
        // same file, which -y overwrites.
        String clip = new File(getExternalFilesDir("photo_clips"), Integer.toHexString(photo.hashCode()) + ".mp4").getPath();
        // -loop 1 repeats the single image and -t 3 stops after 3 s at 25 fps. The scale rounds
        // each side down to even (1001x751 becomes 1000x750), since yuv420p needs even sizes.
        // execute returns 0 on success.
        return FFmpeg.execute(new String[]{"-y", "-loop", "1", "-t", "3", "-i", photo, "-vf",
                "scale=trunc(iw/2)*2:trunc(ih/2)*2,format=yuv420p", "-r", "25", clip}) == 0 ? clip : null;
    }

    /**
     * Applies the state a theme (ext/Theme/<themeJsonName>.json) or a saved template
     * (ext/Template/<templateJsonName>.json) holds, as its panels' confirm would keep it: "filter", "fx",
     * "art" (true: that filter on the preview), "background" (canvas colour), "blur", "music" (a path).
     */
    private void applyProjectState() {
        // The theme wins when both extras are set. With neither, nothing is read.
        String theme = getIntent().getStringExtra("themeJsonName"), template = getIntent().getStringExtra("templateJsonName");
        if (theme == null && template == null) {
            return;
        }
        try {
            JSONObject state = new JSONObject(FileIOUtils.readFile2String(new File(getExternalFilesDir(null),
                    theme != null ? "Theme/" + theme + ".json" : "Template/" + template + ".json")));
            // Each list whose key ("filter", "fx", "art") is true gets a plain GlFilter over the
            // whole length. It is recorded as kept, so a later cancel of that panel does not
            // remove it.
            for (Map.Entry<Fragment, GlFilterList> panelFilter : panelFilters.entrySet()) {
                if (state.optBoolean(filterKey(panelFilter.getValue()))) {
                    GlFilterPeriod period = new GlFilterPeriod(0, VideoBean.totalDuration, new GlFilter());
                    panelFilter.getValue().addFilterPeriod(period);
                    keptFilters.put(panelFilter.getKey(), period);
                }
            }
            if (state.has("background")) {
                // Sets both the live and the kept canvas, so the background panel's cancel returns
                // to the theme's canvas. A missing "blur" counts as false.
                setCanvas(keptCanvasColor = state.getInt("background"), keptCanvasBlur = state.optBoolean("blur"));
                // the renderer paints its own canvas once its surface is ready
                LocalBroadcastManager.getInstance(this).registerReceiver(canvasReceiver, new IntentFilter("load_video_finish"));
            }
            // Music is applied only when the key names an existing file.
            if (new File(state.optString("music")).isFile()) {
                setMusic(state.getString("music"));
            }
            playerView.requestRender();
        } catch (Exception e) {
            // A missing file, bad JSON or a wrong type all end here, leaving whatever was applied
            // before the failure.
            showError();
        }
    }

    /**
     * Puts the theme template picked in ThemeTemplateListActivity over the preview, as
     * ThemeTemplatePhotoDetailActivity loads it: a frame template's layers from the folders of its
     * ext/onlineTemplate folder, or the overlay frames of a template with a photo window.
     */
    private void loadThemeTemplate() {
        Intent intent = getIntent();
        ArrayList<Integer> tabSizes = intent.getIntegerArrayListExtra("tab_size");
        ArrayList<String> names = intent.getStringArrayListExtra("big_template_names");
        ArrayList<TemplateConfig> configs = intent.getParcelableArrayListExtra("big_template_configs");
        int index = intent.getIntExtra("select_item_position", 0);
        // The item index counts within its tab, so the sizes of all earlier tabs are added: tab 2,
        // item 3 with tab sizes 5 and 4 gives 3 + 5 + 4 = 12.
        for (int tab = 0; tab < intent.getIntExtra("select_title_position", 0); tab++) {
            index += tabSizes.get(tab);
        }
        // Spaces in the template name become underscores in its folder name.
        String folder = new File(getExternalFilesDir(null), "onlineTemplate" + File.separator + names.get(index).replace(" ", "_")).getPath();
        TemplateContentLayout layer = new TemplateContentLayout(this);
        // The layer fills the player view and sits over the video.
        playerView.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A template whose config has a width or height loads its overlay frames into the square
        // view and skips the layer folders.
        if (configs.get(index).getWidth() != 0 || configs.get(index).getHeight() != 0) {
            TemplateUtils.setOverlayView(layer.squareView);
            TemplateUtils.loadOverlayPhotos(folder);
            return;
        }
        for (File file : FileUtils.listFilesInDir(folder)) {
            String path = file.getPath();
            // Only subfolders are matched by name. A plain file goes to default, where one whose
            // name contains "bg" is cropped to the player view's current size; other files and
            // unknown folders are ignored.
            switch (file.isDirectory() ? file.getName() : "") {
                case "top":
                    TemplateUtils.setTopCenterView(layer.topView);
                    TemplateUtils.loadTopCenterPhotos(path);
                    break;
                case "left_top":
                    TemplateUtils.setTopLeftView(layer.leftTopView);
                    TemplateUtils.loadTopLeftPhotos(path);
                    break;
                case "right_top":
                    TemplateUtils.setTopRightView(layer.rightTopView);
                    TemplateUtils.loadTopRightPhotos(path);
                    break;
                case "left_bottom":
                    TemplateUtils.setBottomLeftView(layer.leftBottomView);
                    TemplateUtils.loadBottomLeftPhotos(path);
                    break;
                case "bottom":
                    TemplateUtils.setBottomCenterView(layer.bottomView);
                    TemplateUtils.loadBottomCenterPhotos(path);
                    break;
                case "right_bottom":
                    TemplateUtils.setBottomRightView(layer.rightBottomView);
                    TemplateUtils.loadBottomRightPhotos(path);
                    break;
                case "center":
                    TemplateUtils.setCenterView(layer.middleView);
                    TemplateUtils.loadCenterPhotos(path);
                    break;
                default:
                    if (file.isFile() && file.getName().contains("bg")) {
                        TemplateUtils.setCropView(layer.filterView);
                        TemplateUtils.loadCropPhoto(path, playerView.getWidth(), playerView.getHeight());
                    }
            }
        }
    }

    private void addPanels() {
        List<BottomDialogFragment.Option> none = new ArrayList<>();
        none.add(new BottomDialogFragment.Option(R.drawable.ic_option_none, "None"));
        filterFragment = FilterFragment.Companion.newInstance(0, 0, getString(R.string.edit_filter), none,
                filterOptions("Forest", "Meadow", "Lake", "Sunset", "Dawn", "Mist", "Spring", "Autumn"),
                filterOptions("Fresh", "Sweet", "Crisp", "Warm", "Cream", "Berry", "Honey", "Mint"),
                filterOptions("Film", "Fade", "Glow", "Vivid", "Chrome", "Matte", "Noir", "Pop"),
                filterOptions("Retro", "Cool", "Urban", "Pastel", "Mono", "Neon", "Gold", "Soft"));
        filterFragment.setOnFilterEditListener(this);
        // The Kotlin callback's function type returns Unit, so the Java lambda returns
        // Unit.INSTANCE.
        filterFragment.setCallback((index, option) -> {
            onOptionSelected(index, option);
            return Unit.INSTANCE;
        });
        FxFragment fxFragment = new FxFragment();
        ArtFxFragment artFxFragment = new ArtFxFragment();
        backgroundFragment = new BackgroundFragment();
        transitionFragment = new TransitionFragment();
        // Each filter panel is tied to its own list on the preview. setPanelFilter, onCancel,
        // onConfirm, restoreFilter and saveDraft all find a panel's list through this map.
        panelFilters.put(filterFragment, playerView.getFilterList());
        panelFilters.put(fxFragment, playerView.getFxFilterList());
        panelFilters.put(artFxFragment, playerView.getArtFxFilterList());
        controlView.setFilterFragment(filterFragment);
        controlView.setFxFragment(fxFragment);
        controlView.setArtFxFragment(artFxFragment);
        // Added hidden, so each panel loads its thumbnails whenever it is shown.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : new Fragment[]{filterFragment, fxFragment, artFxFragment, backgroundFragment, transitionFragment}) {
            transaction.add(R.id.edit_panel, fragment).hide(fragment);
        }
        transaction.commit();
        findViewById(R.id.edit_filter).setOnClickListener(v -> showPanel(filterFragment));
        findViewById(R.id.edit_fx).setOnClickListener(v -> showPanel(fxFragment));
        findViewById(R.id.edit_art).setOnClickListener(v -> showPanel(artFxFragment));
        findViewById(R.id.edit_background).setOnClickListener(v -> showPanel(backgroundFragment));
        addTextPanels();
    }

    /** The text and animation-pack panels, and the title-frame screen over the whole editor. */
    private void addTextPanels() {
        textFragment = new AddTextFragment();
        animationFragment = NetAnimationPagerFragment.newInstance(3);
        animationFragment.setItemClickListener(this::addAnimationItem);
        titleFrameFragment = new VideoTitleFrameFragment();
        titleFrameFragment.setEditActivity(this);
        getSupportFragmentManager().beginTransaction().add(R.id.edit_panel, textFragment).hide(textFragment)
                .add(R.id.edit_panel, animationFragment).hide(animationFragment)
                .add(android.R.id.content, titleFrameFragment).hide(titleFrameFragment).commit();
        findViewById(R.id.edit_text).setOnClickListener(v -> addText());
        findViewById(R.id.edit_animation).setOnClickListener(v -> showPanel(animationFragment));
        findViewById(R.id.edit_title_frame).setOnClickListener(v -> openTitleFrame());
    }

    /** Puts a new text sticker in the middle of the preview and opens the text panel on it. */
    private void addText() {
        StickerTextView sticker = newSticker();
        sticker.setText(R.string.edit_text_default);
        // Listed as new, so cancelling the text panel removes it again.
        newStickers.add(sticker);
        editText(sticker);
    }

    /** A text sticker in the middle of the preview, which opens the text panel on a tap. */
    private StickerTextView newSticker() {
        StickerTextView sticker = new StickerTextView(this, this::editText);
        playerView.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return sticker;
    }

    /** A text sticker to edit: the text panel opens on it unless another panel is open. */
    private void editText(StickerTextView sticker) {
        // While another panel is open the tap is ignored. While the text panel is open, the panel
        // just switches to this sticker.
        if (panel == null || panel == textFragment) {
            textFragment.setStickerTextView(sticker);
            if (panel == null) {
                showPanel(textFragment);
            }
        }
    }

    public List<String> getRenderedStickerTexts() {
        return renderedTexts;
    }

    /** Keeps the stickers put on the preview since the panel opened, or takes them off. */
    private void keepStickers(boolean keep) {
        // On cancel, the stickers added since the panel opened leave the preview. In both cases
        // the list is emptied, so the next panel starts afresh.
        for (View sticker : newStickers) {
            if (!keep) {
                playerView.removeView(sticker);
            }
        }
        newStickers.clear();
        // Rebuilt from every StickerTextView still on the preview, in child order, including ones
        // restored from a draft.
        renderedTexts.clear();
        for (int i = 0; i < playerView.getChildCount(); i++) {
            if (playerView.getChildAt(i) instanceof StickerTextView) {
                renderedTexts.add(((StickerTextView) playerView.getChildAt(i)).getText().toString());
            }
        }
    }

    @Override
    public void onStickerTextTrimmed(Long startTime, Long endTime, boolean isDragging) {
        // Only the start is used. The preview seeks to it, and the end time and drag state are
        // ignored here.
        controlView.seekToPosition(startTime);
    }

    @Override
    public void onStickerTextStartChanged(Long currentTime, boolean isDragging) {
        controlView.seekToPosition(currentTime);
    }

    @Override
    public void onStickerTextCancel(View anchorView) {
        onCancel();
    }

    /** Leaving the text's time panel ends the edit. */
    @Override
    public void onEditPanelToggled(boolean isTrimPanel) {
        if (!isTrimPanel) {
            onConfirm();
        }
    }

    /** Puts a pack item (a GIF plays) in the middle of the preview and closes the panel keeping it. */
    private void addAnimationItem(String path, boolean isAnimation, Bitmap thumb) {
        ImageView item = new ImageView(this);
        // 120 dp in pixels, e.g. 360 px at density 3.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        playerView.addView(item, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        Glide.with(this).load(new File(path)).into(item);
        // Recorded as new before onConfirm, which keeps it and clears the list.
        newStickers.add(item);
        onConfirm();
    }

    /**
     * Opens the title-frame screen on the clips' frames; its picture has the first clip's shape in a
     * square as wide as the screen, and starts as the first frame (ext/video_first_frame.jpg).
     */
    private void openTitleFrame() {
        ArrayList<String> paths = new ArrayList<>();
        for (VideoBean clip : videoBeanList) {
            paths.add(clip.getPath());
        }
        if (paths.isEmpty()) {
            return;
        }
        // This runs on the UI thread, so decoding and saving the first frame delays the screen's
        // opening.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(paths.get(0));
            ImageUtils.save(retriever.getFrameAtTime(0), new File(getExternalFilesDir(null), "video_first_frame.jpg"), Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
            // the picture starts empty
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        float ratio = videoBeanList.get(0).getOriginalRatio();
        int side = ScreenUtils.getScreenWidth();
        titleFrameFragment.setImagePaths(paths);
        // A portrait or unknown shape narrows the width, and a landscape one lowers the height. On
        // a 1080 px screen, 0.5625 gives 608x1080 (607.5 rounded), 1.778 gives 1080x607, and 0 or
        // 1 give 1080x1080.
        titleFrameFragment.setAreaWidth(ratio <= 0 || ratio >= 1 ? side : Math.round(side * ratio));
        titleFrameFragment.setAreaHeight(ratio > 1 ? Math.round(side / ratio) : side);
        showPanel(titleFrameFragment);
        // Called only after the paths and area sizes are set on the fragment.
        titleFrameFragment.loadVideoFrames();
    }

    public void hideTitleFrameFragment() {
        // Closes only when the title frame is the open panel, so the call can't hide a different
        // panel.
        if (panel == titleFrameFragment) {
            closePanel();
        }
    }

    public void onTitleFrameSaved(Bitmap frame) {
        // The cover is made once and reused, so saving again just swaps its bitmap.
        if (titleCover == null) {
            titleCover = new ImageView(this);
            playerView.addView(titleCover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        titleCover.setImageBitmap(frame);
        // Visible now only within the first 2000 ms of the timeline. onProgressUpdate toggles it
        // from then on.
        titleCover.setVisibility(CustomPlayerControlView.totalCurrentPosition < 2000 ? View.VISIBLE : View.GONE);
    }

    /** A photo cropped for the title frame (CropImageActivity leaves its path in final_crop_image_path). */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String cropped = prefs.getString("final_crop_image_path", null);
        // The path is taken only while the title frame is open, and it is cleared from preferences
        // before use, so each crop is applied once. A file that fails to decode is dropped.
        if (titleFrameFragment != null && panel == titleFrameFragment && cropped != null) {
            prefs.edit().putString("final_crop_image_path", null).apply();
            Bitmap photo = BitmapFactory.decodeFile(cropped);
            if (photo != null) {
                titleFrameFragment.applyUploadedImage(photo);
            }
        }
    }

    private static final int[] FILTER_ICONS = {R.drawable.ic_filter_1, R.drawable.ic_filter_2, R.drawable.ic_filter_3,
            R.drawable.ic_filter_4, R.drawable.ic_filter_5, R.drawable.ic_filter_6, R.drawable.ic_filter_7, R.drawable.ic_filter_8};

    private static ArrayList<BottomDialogFragment.Option> filterOptions(String... names) {
        ArrayList<BottomDialogFragment.Option> options = new ArrayList<>();
        // Icons are matched by position, so each group may hold at most eight names, one per entry
        // in FILTER_ICONS.
        for (int i = 0; i < names.length; i++) {
            options.add(new BottomDialogFragment.Option(FILTER_ICONS[i], names[i]));
        }
        return options;
    }

    private void startPreview() {
        clipAdapter = new RecyclerAdapter(R.layout.clip_edit_list_row, videoBeanList);
        clipAdapter.setClickListener(this);
        RecyclerView clips = findViewById(R.id.edit_clips);
        clips.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        clips.setAdapter(clipAdapter);
        new ItemTouchHelper(new MyItemTouchCallback(clipAdapter)).attachToRecyclerView(clips);

        // Holds one entry per clip in list order. replaceClip keeps that index match.
        source = new ConcatenatingMediaSource();
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this));
        for (VideoBean clip : videoBeanList) {
            source.addMediaSource(factory.createMediaSource(MediaItem.fromUri(Uri.fromFile(new File(clip.getPath())))));
        }
        player = new SimpleExoPlayer.Builder(this).build();
        // Whenever the video starts or stops, the music seeks to the shared timeline position and
        // follows the play state.
        player.addListener(new Player.EventListener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (musicPlayer != null) {
                    syncMusic(CustomPlayerControlView.totalCurrentPosition);
                    musicPlayer.setPlayWhenReady(isPlaying);
                }
            }
        });
        playerView.setVideoBeanList(videoBeanList);
        playerView.setPlayer(player);
        playerView.setConcatenatingMediaSource(source);
        playerView.setSectionVideoAdapter(clipAdapter);
        playerView.start();
        controlView.setVideoBeanList(videoBeanList);
        controlView.setSectionAdapter(clipAdapter);
        controlView.setTextureView(playerView.textureView);
        controlView.setProgressUpdateListener(this);
        controlView.setPlayer(player);
        controlView.setConcatenatingMediaSource(source);
        controlView.updateTimeText();
        addTimelinePanels();
    }

    /** Adds the blend and remove-background panels, whose timelines are sized from the clips, so only once these are known. */
    private void addTimelinePanels() {
        // Clears the static blend state left by any earlier editor, so it matches keptBlend's
        // zeros.
        ConfigUtils.sBlendItemPosition = ConfigUtils.sBlendStartTime = ConfigUtils.sBlendEndTime = 0;
        blendView = new BlendView(this);
        blendView.setVisibility(View.GONE);
        playerView.addView(blendView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Inflated with the player view as parent for its layout params but not attached, then
        // added over the preview.
        FrameLayout cutoutPreview = (FrameLayout) getLayoutInflater().inflate(R.layout.edit_remove_bg_preview, playerView, false);
        playerView.addView(cutoutPreview);
        blendEditFragment = new BlendEditFragment();
        blendEditFragment.setControlView(controlView);
        blendEditFragment.setViewListOf(new ArrayList<BaseImageView>(Collections.singletonList(blendView)));
        blendEditFragment.setCurrentViewOf(blendView);
        blendEditFragment.setVideoBeanListOf(videoBeanList);
        removeBgFragment = new RemoveBgFragment();
        removeBgFragment.setControlView(controlView);
        removeBgFragment.bindPlayerView(playerView);
        removeBgFragment.bindPreviewFrame(cutoutPreview);
        removeBgFragment.bindBackgroundImage(cutoutPreview.findViewById(R.id.edit_remove_bg_background));
        removeBgFragment.bindVideoImage(cutoutPreview.findViewById(R.id.edit_remove_bg_person));
        removeBgFragment.bindVideoBeanList(videoBeanList);
        removeBgFragment.bindViewList(new ArrayList<>());
        controlView.setBlendEditFragment(blendEditFragment);
        controlView.setRemoveBgFragment(removeBgFragment);
        getSupportFragmentManager().beginTransaction().add(R.id.edit_panel, blendEditFragment).hide(blendEditFragment)
                .add(R.id.edit_panel, removeBgFragment).hide(removeBgFragment).commit();
        findViewById(R.id.edit_blend).setOnClickListener(v -> showPanel(blendEditFragment));
        findViewById(R.id.edit_remove_bg).setOnClickListener(v -> {
            // The first clip is recorded each time the panel opens, so closing the background list
            // can put it back if a cut-out replaced it.
            removeBgSource = videoBeanList.get(0).getPath();
            removeBgFragment.loadVideos(videoBeanList);
            showPanel(removeBgFragment);
        });
    }

    /** Plays path in place of the clip at index, a result of the same length made from it. */
    private void replaceClip(int index, String path) {
        videoBeanList.get(index).setPath(path);
        // Removing and re-adding at the same index keeps the source's order matching
        // videoBeanList. The clip's start and end times stay as they were.
        source.removeMediaSource(index);
        source.addMediaSource(index, new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this))
                .createMediaSource(MediaItem.fromUri(Uri.fromFile(new File(path)))));
        clipAdapter.notifyItemChanged(index);
    }

    private void showPanel(Fragment fragment) {
        // Records the panel for onConfirm and onCancel, and hides the bottom menu until closePanel
        // brings it back.
        panel = fragment;
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
        findViewById(R.id.edit_bottom).setVisibility(View.GONE);
    }

    private void closePanel() {
        // Callers check that a panel is open first, since this hides the recorded panel.
        getSupportFragmentManager().beginTransaction().hide(panel).commit();
        panel = null;
        findViewById(R.id.edit_bottom).setVisibility(View.VISIBLE);
    }

    /** Puts period (or nothing) over the showing panel's filter list of the preview. */
    private void setPanelFilter(GlFilterPeriod period) {
        // Panels with no filter list, such as background, blend or text, are not in panelFilters,
        // so nothing changes for them.
        GlFilterList list = panelFilters.get(panel);
        if (list == null) {
            return;
        }
        // The old period is always cleared first, so this path leaves at most one period on the
        // list.
        list.clear();
        if (period != null) {
            list.addFilterPeriod(period);
        }
        playerView.requestRender();
    }

    /** The name a theme, a template or a draft gives the filter list of the preview. */
    private String filterKey(GlFilterList list) {
        // Compares by identity against the preview's three lists; these names are also the keys in
        // a theme, a template or a draft.
        return list == playerView.getFilterList() ? "filter" : list == playerView.getFxFilterList() ? "fx" : list == playerView.getArtFxFilterList() ? "art" : "";
    }

    @Override
    public void onOptionSelected(int index, BottomDialogFragment.Option option) {
        // The first FX and art option is "None"; every filter option is a filter. FX and art last the range of their panel's bar.
        FxColorIndicatorBar bar = panel == null || panel.getView() == null ? null : panel.getView().findViewById(R.id.rv_indicator);
        // With the FX bar trimmed to 2000–5000 ms, option 3 gives an OptionFilter over 2000–5000,
        // and option 0 gives null and clears the list. Without a bar, the period spans 0 to
        // totalDuration.
        setPanelFilter(panel == filterFragment || index > 0 ? new GlFilterPeriod(bar == null ? 0 : bar.getTrimStartTime(),
                bar == null ? VideoBean.totalDuration : bar.getTrimEndTime(), new OptionFilter(index, option)) : null);
    }

    /** Puts the option the draft kept for list back on it and in its panel, as the panel's confirm had left it. */
    private void restoreFilter(GlFilterList list) {
        JSONObject kept = draftState == null ? null : draftState.optJSONObject(filterKey(list));
        for (Map.Entry<Fragment, GlFilterList> panelFilter : panelFilters.entrySet()) {
            Fragment fragment = panelFilter.getKey();
            // Only the panel tied to list, and only once its view exists, is restored. Without a
            // kept entry in the draft, nothing changes.
            if (kept == null || panelFilter.getValue() != list || fragment.getView() == null) {
                continue;
            }
            int index = kept.optInt("index");
            // The filter panel resolves the option from its saved name. The FX and art panels take
            // the tag of the child at the saved index in their option row.
            BottomDialogFragment.Option option = fragment == filterFragment ? filterFragment.restoreSelection(index, kept.optString("option"))
                    : (BottomDialogFragment.Option) ((ViewGroup) fragment.getView().findViewById(R.id.ll_container)).getChildAt(index).getTag();
            // An option that can't be found stops the whole restore and leaves the list as it was.
            if (option == null) {
                return;
            }
            GlFilterPeriod period = new GlFilterPeriod(kept.optLong("start"), kept.optLong("end"), new OptionFilter(index, option));
            list.clear();
            list.addFilterPeriod(period);
            // Recorded as kept, so a later cancel returns to the draft's filter rather than to
            // none.
            keptFilters.put(fragment, period);
            playerView.requestRender();
        }
    }

    /** Puts the draft's text stickers back on the preview, kept as the text panel's confirm leaves them. */
    private void restoreTexts() {
        JSONArray texts = draftState == null ? null : draftState.optJSONArray("texts");
        for (int i = 0; texts != null && i < texts.length(); i++) {
            JSONObject text = texts.optJSONObject(i);
            StickerTextView sticker = newSticker();
            sticker.setText(text.optString("text"));
            String font = text.optString("font", null);
            // A font given as an absolute path is used only if the file still exists. Any other
            // font name is passed on as it is.
            if (font != null && (!font.startsWith("/") || new File(font).isFile())) {
                sticker.setFontPath(font);
            }
            sticker.setTextColor(text.optInt("color"));
            sticker.setFontSize((float) text.optDouble("size"));
            sticker.setLetterSpacing((float) text.optDouble("letterSpacing"));
            sticker.setspacingMult((float) text.optDouble("lineSpacing"));
            sticker.setAlign(text.optString("align"));
            sticker.setBold(text.optBoolean("bold"));
            sticker.setSkewX((float) text.optDouble("skewX"));
            // Position is stored as the sticker's translation from its centred place.
            sticker.setTranslationX((float) text.optDouble("x"));
            sticker.setTranslationY((float) text.optDouble("y"));
            // Restored stickers are not in newStickers, so a panel's cancel does not remove them.
            renderedTexts.add(text.optString("text"));
        }
    }

    @Override
    public void onCancel() {
        if (panel == null) {
            return;
        }
        if (panel == removeBgFragment) {
            // hides its background list first, then tells onBackgroundLayoutHidden
            removeBgFragment.toggleBackgroundLayout();
            return;
        }
        // Stickers added since the panel opened are removed first, whichever panel it is.
        keepStickers(false);
        if (panel == blendEditFragment) {
            // Writes the kept blend back to ConfigUtils and to the blend view, then reapplies it
            // to the player. A kept item of 0 also clears the handle.
            ConfigUtils.sBlendItemPosition = keptBlend[0];
            blendView.setStartTime(ConfigUtils.sBlendStartTime = keptBlend[1]);
            blendView.setEndTime(ConfigUtils.sBlendEndTime = keptBlend[2]);
            blendView.setInEdit(false);
            blendEditFragment.setSelectedPosition(keptBlend[0]);
            if (keptBlend[0] == 0) {
                blendEditFragment.clearBubbleHandle(blendView);
            }
            blendEditFragment.applyBlendRangeToPlayer();
        } else if (panel == backgroundFragment) {
            setCanvas(keptCanvasColor, keptCanvasBlur);
        } else if (panel == transitionFragment) {
            // Reselecting the cut's transition from when the panel opened rebuilds every
            // transition filter as it was. A null kept transition removes this cut's one.
            onTransitionSelected(keptTransition, keptTransitionIcon);
        } else {
            // For a filter panel this restores the kept period, or clears the list when none was
            // kept. For the text and animation panels, which have no list, setPanelFilter does
            // nothing.
            setPanelFilter(keptFilters.get(panel));
        }
        closePanel();
    }

    @Override
    public void onConfirm() {
        if (panel == null) {
            return;
        }
        // Stickers are kept whatever the panel, and the text list is rebuilt for
        // getRenderedStickerTexts.
        keepStickers(true);
        if (panel == removeBgFragment) {
            removeBgFragment.saveFinalVideo();
        } else if (panel == blendEditFragment) {
            keptBlend[0] = ConfigUtils.sBlendItemPosition;
            keptBlend[1] = ConfigUtils.sBlendStartTime;
            keptBlend[2] = ConfigUtils.sBlendEndTime;
            blendView.setInEdit(false);
        } else if (panel == backgroundFragment) {
            keptCanvasColor = canvasColor;
            keptCanvasBlur = canvasBlur;
        } else if (panelFilters.containsKey(panel)) {
            List<GlFilterPeriod> periods = panelFilters.get(panel).getFilterPeriods();
            // Keeps the first period, or null when the list is empty, matching the single period
            // setPanelFilter puts there.
            keptFilters.put(panel, periods.isEmpty() ? null : periods.get(0));
        }
        closePanel();
    }

    @Override
    public void onBlendItemSelected(int position) {
        // a new blend starts at the head and lasts to the end; "none" clears it
        if (position == 0) {
            ConfigUtils.sBlendStartTime = ConfigUtils.sBlendEndTime = 0;
            blendEditFragment.clearBubbleHandle(blendView);
        } else if (ConfigUtils.sBlendEndTime <= ConfigUtils.sBlendStartTime) {
            ConfigUtils.sBlendStartTime = (int) CustomPlayerControlView.totalCurrentPosition;
            ConfigUtils.sBlendEndTime = (int) VideoBean.totalDuration;
        }
        ConfigUtils.sBlendItemPosition = position;
        blendView.setStartTime(ConfigUtils.sBlendStartTime);
        blendView.setEndTime(ConfigUtils.sBlendEndTime);
        if (position > 0) {
            blendView.setInEdit(true);
            blendEditFragment.setControlViewTarget(blendView);
        }
        blendEditFragment.applyBlendRangeToPlayer();
    }

    @Override
    public void onBlendCancelled() {
        onCancel();
    }

    @Override
    public void onBlendConfirmed() {
        onConfirm();
    }

    @Override
    public void onBackgroundLayoutHidden() {
        // If a cut-out replaced the first clip while the panel was open, the clip recorded on
        // opening plays again. The panel then closes without the other cancel steps.
        if (!videoBeanList.get(0).getPath().equals(removeBgSource)) {
            replaceClip(0, removeBgSource);
        }
        closePanel();
    }

    @Override
    public void onEditFinished() {
        onConfirm();
    }

    @Override
    public void onResultFiles(List<String> outPutFiles) {
        // Only the first output file is used, always in place of the first clip.
        replaceClip(0, outPutFiles.get(0));
    }

    @Override
    public void onFxPositionChanged(int position) {
        controlView.seekToPosition(position);
    }

    @Override
    public void onIndicatorChanged(int position) {
        controlView.seekToPosition(position);
    }

    @Override
    public void onColorSelected(int color) {
        // Choosing a colour turns blur off. Choosing blur (below) keeps the current colour.
        setCanvas(color, false);
    }

    @Override
    public void onBlurSelected() {
        setCanvas(canvasColor, true);
    }

    private void setCanvas(int color, boolean blur) {
        canvasColor = color;
        canvasBlur = blur;
        // Only the live pair changes here. The kept pair moves only on the background panel's
        // confirm or when a theme is applied.
        playerView.setClearColor(color, blur ? CANVAS_BLUR : CANVAS_COLOR);
        playerView.requestRender();
    }

    @Override
    public void onItemSelected(int position) {
        VideoBean.selectedIndex = position;
        // Leaves transition preview mode, seeks to the clip's start on the shared timeline and
        // marks it on the strip.
        controlView.setIsPreviewTransition(false);
        controlView.seekToPosition(videoBeanList.get(position).getStartTime());
        clipAdapter.setSelectedPosition(position);
    }

    /**
     * Opens the transition panel on the cut after the clip at position and plays that cut, from a second
     * before it to the pause the controls make after it.
     */
    @Override
    public void onAddTransitionClick(int position) {
        transitionClip = videoBeanList.get(position);
        // Records what the cut had on opening, so onCancel can put it back.
        keptTransition = transitions.get(transitionClip);
        keptTransitionIcon = transitionClip.getTransitionIconRes();
        transitionFragment.setSelectedIcon(keptTransitionIcon);
        showPanel(transitionFragment);
        controlView.previewWindowIndex = position;
        controlView.setIsPreviewTransition(true);
        // Starts a second before the cut, clamped at 0: a clip ending at 3000 ms starts the
        // preview at 2000.
        controlView.seekToPosition(Math.max(0, videoBeanList.get(position).getEndTime() - 1000));
        player.setPlayWhenReady(true);
    }

    /** Puts transition (null: none) over the panel's cut and its icon on the strip; the kept transitions stay over their cuts. */
    @Override
    public void onTransitionSelected(GlFilter transition, int iconResId) {
        transitions.put(transitionClip, transition);
        transitionClip.setTransitionIconRes(iconResId);
        // Every transition filter is rebuilt from the map each time, so each cut carries at most
        // one.
        playerView.resetTransitionFilters();
        for (Map.Entry<VideoBean, GlFilter> cut : transitions.entrySet()) {
            if (cut.getValue() != null) {
                // Each transition spans 500 ms either side of its clip's current end, so a clip
                // ending at 3000 ms gets 2500–3500.
                playerView.addTransitionFilter(cut.getKey().getEndTime() - 500, cut.getKey().getEndTime() + 500, cut.getValue());
            }
        }
        clipAdapter.notifyItemChanged(videoBeanList.indexOf(transitionClip));
        playerView.requestRender();
    }

    /** Moves clip from to place to, in the player first and then in the list (see MPlayerView.moveVideoBean). */
    public void swapClips(Vector<VideoBean> list, int from, int to) {
        playerView.moveVideoBean(list, from, to);
    }

    /** Lets the preview draw without waiting for a new frame while the player switches clips. */
    public void prepareWindowSwitch(int durationMs) {
        playerView.passFirstFrame = true;
        // The flag is reset after durationMs through the view's message queue. Overlapping calls
        // each reset it at their own time.
        playerView.postDelayed(() -> playerView.passFirstFrame = false, durationMs);
    }

    public void onCurrentVideoChanged(String path, MediaInformation info, VideoBean clip) {
        // indexOf compares with equals, and a clip not in the list is ignored.
        int index = videoBeanList.indexOf(clip);
        if (index >= 0) {
            playerView.setCurrentVideoIndex(index);
            playerView.updateVideoLayout(clip.getRatioName(), clip.getRatioValue(), clip);
            clipAdapter.setSelectedPosition(index);
        }
    }

    public void syncCurrentVideo(VideoBean clip, long position) {
        syncMusic(position);
    }

    public void onUserSeek() {
        // After a user seek, the music jumps to the same timeline position.
        syncMusic(controlView.getCurrentPosition());
    }

    @Override
    public void onProgressUpdate(long progress) {
        if (titleCover != null) {
            titleCover.setVisibility(progress < 2000 ? View.VISIBLE : View.GONE);
        }
        // Resyncs only when the music drifts more than 500 ms from the timeline wrapped by the
        // music's length. For 30000 ms music at progress 65000, the target is 5000, so 5600
        // triggers a seek and 5400 does not.
        if (musicPlayer != null && musicPlayer.getDuration() > 0
                && Math.abs(musicPlayer.getCurrentPosition() - progress % musicPlayer.getDuration()) > 500) {
            syncMusic(progress);
        }
    }

    public long getCurrentPlayPosition() {
        return CustomPlayerControlView.totalCurrentPosition;
    }

    /** The editor has no effect, material, frame or count-down overlay: the controls' reports of them are ignored. */
    public void selectEffectItem(int position) {
    }

    public void selectMaterialItem(int position) {
    }

    public void selectFrameItem(int position) {
    }

    public void selectCountDownItem(int position) {
    }

    /** Shows blend item position (0: none) over the preview. */
    public void selectBlendItem(int position) {
        // Updates the view only when the item changes. Before addTimelinePanels, blendView is
        // null, but the item is still recorded.
        if (blendView != null && shownBlendItem != position) {
            blendView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
            // The icon array is indexed by item, including 0 for none.
            blendView.setImageResource(blendEditFragment.getBlendIcons()[position]);
        }
        shownBlendItem = position;
    }

    private void openMusicPicker() {
        startActivityForResult(new Intent(this, NewMusicActivity.class), REQUEST_MUSIC);
        overridePendingTransition(R.anim.activity_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both extras are read up front. Each request code checks the one it expects and ignores a
        // cancelled or empty result.
        ArrayList<String> audio = data == null ? null : data.getStringArrayListExtra("audio_data_list");
        ArrayList<String> photos = data == null ? null : data.getStringArrayListExtra("select_result");
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK && audio != null && !audio.isEmpty()) {
            setMusic(audio.get(0));
        } else if (requestCode == REQUEST_BACKGROUND_PHOTO && resultCode == RESULT_OK && photos != null && !photos.isEmpty()) {
            removeBgFragment.openCropImage(photos.get(0));
        } else if (requestCode == REQUEST_TITLE_PHOTO && resultCode == RESULT_OK && photos != null && !photos.isEmpty()) {
            titleFrameFragment.cropImage(photos.get(0));
        }
    }

    /** Makes path the project's music, played with the clips' own sound and looped under them. */
    private void setMusic(String path) {
        musicPath = path;
        if (musicPlayer != null) {
            // The previous music player is released before a new one is built, so only one exists
            // at a time.
            musicPlayer.release();
        }
        musicPlayer = new SimpleExoPlayer.Builder(this).build();
        musicPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
        // Loops so music shorter than the video repeats, and syncMusic wraps positions by its
        // length to match.
        musicPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        musicPlayer.prepare();
        // Starts only if the video is playing now. Before startPreview, player is null, and the
        // music waits for onIsPlayingChanged.
        musicPlayer.setPlayWhenReady(player != null && player.isPlaying());
        TextView name = findViewById(R.id.edit_music_name);
        name.setText(new File(path).getName());
        name.setVisibility(View.VISIBLE);
    }

    private void syncMusic(long position) {
        if (musicPlayer != null && musicPlayer.getDuration() > 0) {
            // Until the music is prepared its duration is not positive, so there is no seek. With
            // a length of 30000, position 45000 seeks to 15000.
            musicPlayer.seekTo(position % musicPlayer.getDuration());
        }
    }

    /** The clips of the draft with the given id in ext/draft.json, or null. */
    private List<String> readDraft(String id) {
        try {
            JSONObject draft = new JSONObject(FileIOUtils.readFile2String(draftFile())).getJSONObject(id);
            List<String> paths = new ArrayList<>();
            // Clip keys are 1-based: videoSize 3 reads videourl_1 to videourl_3.
            for (int i = 1; i <= draft.getInt("videoSize"); i++) {
                paths.add(draft.getString("videourl_" + i));
            }
            // Recorded only after every clip path is read, so a draft missing one leaves these
            // unset and returns null.
            draftId = id;
            draftState = draft;
            draftTitle = draft.getString("title");
            JSONArray texts = draft.optJSONArray("texts");
            DraftConfig.textCount = texts == null ? 0 : texts.length();
            // the editor saves no picture stickers, GIFs or mosaics in a draft
            DraftConfig.stickerCount = DraftConfig.gifCount = DraftConfig.mosaicCount = 0;
            // A missing ratio becomes 0.
            DraftConfig.draftRatio = (float) draft.optDouble("ratio", 0);
            if (draft.has("music")) {
                setMusic(draft.getString("music"));
            }
            return paths;
        } catch (Exception e) {
            // Any missing key or bad JSON makes the whole draft unreadable, which onCreate turns
            // into an error.
            return null;
        }
    }

    /**
     * Writes the project to ext/draft.json as the newest draft ({"draftSize", "id": [ids], "<id>":
     * {"videoSize", "videourl_1".., "title", "ratio", "music", "filter"/"fx"/"art": {"index", "option", "start",
     * "end"}, "texts": [{"text", "font", "color", "size", "letterSpacing", "lineSpacing", "align", "bold", "skewX",
     * "x", "y"}]}}), in place of the draft it was opened from.
     */
    private void saveDraft() {
        if (videoBeanList.isEmpty()) {
            return;
        }
        try {
            String text = FileIOUtils.readFile2String(draftFile());
            // A missing or empty file starts a new set of drafts.
            JSONObject drafts = text == null || text.isEmpty() ? new JSONObject() : new JSONObject(text);
            JSONArray oldIds = drafts.optJSONArray("id");
            JSONArray ids = new JSONArray();
            // The id list is copied without this draft's old id, and its entry is removed below,
            // so a re-save replaces it and moves it to the end as the newest.
            for (int i = 0; oldIds != null && i < oldIds.length(); i++) {
                if (!oldIds.get(i).toString().equals(draftId)) {
                    ids.put(oldIds.get(i));
                }
            }
            if (draftId != null) {
                drafts.remove(draftId);
            }
            JSONObject draft = new JSONObject();
            draft.put("videoSize", videoBeanList.size());
            for (int i = 0; i < videoBeanList.size(); i++) {
                draft.put("videourl_" + (i + 1), videoBeanList.get(i).getPath());
            }
            draft.put("title", draftTitle != null ? draftTitle : FileUtils.getFileNameNoExtension(videoBeanList.get(0).getPath()));
            draft.put("ratio", MPlayerView.displayRatio);
            if (musicPath != null) {
                draft.put("music", musicPath);
            }
            for (Map.Entry<Fragment, GlFilterPeriod> kept : keptFilters.entrySet()) {
                GlFilterPeriod period = kept.getValue();
                // Only kept filters made from panel options are written. A theme's plain GlFilter
                // is not an OptionFilter and is left out.
                if (period != null && period.filter instanceof OptionFilter) {
                    OptionFilter filter = (OptionFilter) period.filter;
                    draft.put(filterKey(panelFilters.get(kept.getKey())), new JSONObject().put("index", filter.index)
                            .put("option", filter.option.getOptionName()).put("start", period.startTimeMs).put("end", period.endTimeMs));
                }
            }
            JSONArray texts = new JSONArray();
            // Back with a panel open cancels instead of saving, so only stickers that survived a
            // confirm or came from the draft are on the preview here.
            for (int i = 0; i < playerView.getChildCount(); i++) {
                if (playerView.getChildAt(i) instanceof StickerTextView) {
                    StickerTextView sticker = (StickerTextView) playerView.getChildAt(i);
                    texts.put(new JSONObject().put("text", sticker.getText().toString()).put("font", sticker.getFontPath())
                            .put("color", sticker.getCurrentTextColor()).put("size", sticker.getFontSize())
                            .put("letterSpacing", sticker.getLetterSpacing()).put("lineSpacing", sticker.getLineSpacingMultiplier())
                            .put("align", sticker.getAlign()).put("bold", sticker.getIsBold()).put("skewX", sticker.getSkewX())
                            .put("x", sticker.getTranslationX()).put("y", sticker.getTranslationY()));
                }
            }
            draft.put("texts", texts);
            // The new id is the current time in ms. draftId then points at it, so a second save
            // replaces this entry.
            long id = System.currentTimeMillis();
            ids.put(id);
            drafts.put(String.valueOf(id), draft);
            drafts.put("id", ids);
            drafts.put("draftSize", ids.length());
            FileIOUtils.writeFileFromString(draftFile(), drafts.toString());
            draftId = String.valueOf(id);
        } catch (JSONException e) {
            // Only JSON errors are caught. The file is written last, so on such an error it is
            // left as it was.
            showError();
        }
    }

    private File draftFile() {
        return new File(getExternalFilesDir(null), "draft.json");
    }

    private void showError() {
        // A failure to show the toast is swallowed, so reporting an error never throws.
        try {
            ToastDialogUtils.showToast(this, getWindow().getDecorView(), getString(R.string.error), ToastDialogUtils.Toast_SHORT);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // With a panel open, back acts as that panel's cancel and stays in the editor. Otherwise
        // the draft is saved before leaving.
        if (panel != null) {
            onCancel();
            return;
        }
        saveDraft();
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // player is null until the clips load.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three receivers are removed, whether or not they were registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(filterNoneReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(canvasReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(draftReceiver);
        // Resets the static template flag, so the next editor starts without it.
        ConfigUtils.sIsTemplateEdit = false;
        TemplateUtils.stopSlideshow();
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        // playerView is set early in onCreate, so it exists even when the editor closed before the
        // clips loaded.
        playerView.stopPlayback();
        playerView.release();
    }
}
