/*
 * Runs a drawing screen that edits one bitmap handed over through a static field: setPendingBitmap
 * must be called before the activity starts, onCreate passes that bitmap to the drawing view and
 * to a preview view, and onDestroy drops the reference. Toolbar buttons, a color strip and a
 * thumbnail strip all drive the drawing view the same way, by setting a numbered paint mode plus a
 * color, a pattern or an image-brush index. Three seek bars set size, alpha and hardness, and a
 * delayed Handler message hides the previews about a second after a drag ends. hideAllBgs,
 * resetPaintIcons and showPaintPanel keep highlights, tints and panels in step with the last
 * choice, and colors and layouts vary with the running package name. Confirming either opens the
 * RewardAdUtils dialog, in the photo editor package when a flagged brush was used and no unlock
 * preference is set, or saves the result on a worker thread, stores its path in default shared
 * preferences, broadcasts a local finish intent and closes.
 */
package com.example.doodle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.JudgePackNameUtils;
import com.base.common.utils.RewardAdUtils;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves every view registered in bindViews and tells them apart by view id, so a new
 * button needs both a setOnClickListener call there and a matching id branch in onClick.
 */
public class MappingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity,
     * which is the main thread. Every message gets the same handling whatever its what value: both
     * previews are hidden. Messages arrive from onCreate and from each release of the size or
     * alpha bar, always delayed by 1000 ms. Several queued messages simply repeat the hide.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MappingActivity.this.paintView.hidePreview();
            MappingActivity.this.circleView.hidePreview();
        }
    };

    /**
     * Static, so it outlives any one instance. setPendingBitmap stores it before launch,
     * setupPaintView reads it once, and onDestroy clears it. Only one bitmap can be pending at a
     * time, and a later setPendingBitmap call replaces the earlier one.
     */
    private static Bitmap pendingBitmap;

    private MyView paintView;
    private CircleView circleView;

    /**
     * Brush buttons P1 and P3 to P14. onClick matches them by view id, not by these fields; the
     * fields are kept only to register the click listener.
     */
    private ImageView p1Btn;
    private ImageView p3Btn;
    private ImageView p4Btn;
    private ImageView p5Btn;
    private ImageView p6Btn;
    private ImageView p7Btn;
    private ImageView p8Btn;
    private ImageView p9Btn;
    private ImageView p10Btn;
    private ImageView p11Btn;
    private ImageView p12Btn;
    private ImageView p13Btn;
    private ImageView p14Btn;

    /**
     * Highlight views, one per brush button. After any brush choice, hideAllBgs clears all of them
     * and the caller shows exactly one; the eraser leaves all of them hidden.
     */
    private ImageView p1BtnBg;
    private ImageView p3BtnBg;
    private ImageView p4BtnBg;
    private ImageView p5BtnBg;
    private ImageView p6BtnBg;
    private ImageView p7BtnBg;
    private ImageView p8BtnBg;
    private ImageView p9BtnBg;
    private ImageView p10BtnBg;
    private ImageView p11BtnBg;
    private ImageView p12BtnBg;
    private ImageView p13BtnBg;
    private ImageView p14BtnBg;

    /**
     * Visibility is decided once in bindViews from the package name and two preference flags, and
     * nothing in this class changes it afterwards.
     */
    private ImageView p3PrimeIcon;
    private ImageView p4PrimeIcon;
    private ImageView p5PrimeIcon;
    private ImageView p6PrimeIcon;
    private ImageView p7PrimeIcon;
    private ImageView p8PrimeIcon;
    private ImageView p9PrimeIcon;
    private ImageView p10PrimeIcon;
    private ImageView p11PrimeIcon;
    private ImageView p12PrimeIcon;
    private ImageView p13PrimeIcon;
    private ImageView p14PrimeIcon;

    private RecyclerView colorRecycler;
    private RvColorBtnAdapter colorAdapter;
    /**
     * Filled by initColorList, which must run before initRecyclers because the adapter is built
     * with this list. A clicked adapter position indexes it directly.
     */
    private List<Integer> colorList;

    private ImageView closeIcon,confirmIcon,backButton;

    private SeekBar sizeSeekBar;
    private SeekBar alphaSeekBar;
    private SeekBar hardSeekBar;

    private LinearLayout seekbarLayout;
    private LinearLayout paintHardLayout;
    private LinearLayout sideLayout;

    private GestureFrameLayout paintGestureLayout;

    private ImageView undoButton;
    private ImageView redoButton;

    private ImageView paintButton;
    private ImageView eraserButton;
    private ImageView openButton;

    /**
     * Last value of the alpha bar, starting at 255. The color-strip handler passes it again after
     * each setPaintColor call, so a newly picked color reaches the drawing view together with the
     * current alpha.
     */
    private int paintAlpha = 255;
    /**
     * Changed only by the color strip. P1, P3, P4, P6, IvPaint on the color tab and BasePaint pass
     * it to the drawing view; the pattern buttons P5 and P7 to P14 do not.
     */
    private int selectedColor = Color.WHITE;
    /**
     * A 1-based image-brush index: a thumbnail click at position p stores p + 1, and the default 1
     * matches position 0. IvPaint on the thumbnail tab and SCPaint apply it again.
     */
    private int selectedScIndex = 1;
    /**
     * setPaintPosition writes posX, posY and posScale. setPaintScale sets paintScale, which starts
     * at 1 and is handed to the circle preview on every size change.
     */
    private float posX, posY, posScale, paintScale = 1;

    /**
     * Set by every button from P3 to P14 and cleared by P1 or by confirm. If it is still true at
     * confirm, the dialog opens instead of the save.
     */
    private boolean usingShape = false;
    /**
     * Set from the last thumbnail click (true for positions above 1) and cleared only by confirm.
     * Together with usingShape, it decides at confirm whether the dialog opens.
     */
    private boolean usingSticker = false;

    private TextView basePaintText, baseTextText, scPaintText, scTextText;
    private HorizontalScrollView horizontalScroll;
    private RecyclerView scRecycler;
    private RvSCImageAdapter scAdapter;
    private List<Integer> scImageList;

    private RotateLoading loadingView;

    /**
     * Hides all thirteen highlight views so that the caller can show the one for the new choice.
     * Every brush branch calls this before making its own highlight visible.
     */
    private void hideAllBgs() {
        p1BtnBg.setVisibility(View.GONE);
        p3BtnBg.setVisibility(View.GONE);
        p4BtnBg.setVisibility(View.GONE);
        p5BtnBg.setVisibility(View.GONE);
        p6BtnBg.setVisibility(View.GONE);
        p7BtnBg.setVisibility(View.GONE);
        p8BtnBg.setVisibility(View.GONE);
        p9BtnBg.setVisibility(View.GONE);
        p10BtnBg.setVisibility(View.GONE);
        p11BtnBg.setVisibility(View.GONE);
        p12BtnBg.setVisibility(View.GONE);
        p13BtnBg.setVisibility(View.GONE);
        p14BtnBg.setVisibility(View.GONE);
    }

        /**
         * Builds the 118 strip colors in display order. Because the click handler reads
         * colorList.get(position), inserting, removing or moving a line changes which color every
         * later strip position gives.
         */
        private void initColorList() {
        colorList = new ArrayList<>();
        colorList.add(Color.parseColor("#ffffff"));
        colorList.add(Color.parseColor("#000000"));
        colorList.add(Color.parseColor("#ff7a78"));
        colorList.add(Color.parseColor("#ff4948"));
        colorList.add(Color.parseColor("#ff0000"));
        colorList.add(Color.parseColor("#d61011"));
        colorList.add(Color.parseColor("#ac0f0f"));
        colorList.add(Color.parseColor("#ff9d78"));
        colorList.add(Color.parseColor("#ff7248"));
        colorList.add(Color.parseColor("#fe6100"));
        colorList.add(Color.parseColor("#e56a00"));
        colorList.add(Color.parseColor("#d44c0b"));
        colorList.add(Color.parseColor("#ff78ad"));
        colorList.add(Color.parseColor("#ff489a"));
        colorList.add(Color.parseColor("#ff0094"));
        colorList.add(Color.parseColor("#ed0260"));
        colorList.add(Color.parseColor("#cc1060"));
        colorList.add(Color.parseColor("#ffea78"));
        colorList.add(Color.parseColor("#ffdd6c"));
        colorList.add(Color.parseColor("#ffee00"));
        colorList.add(Color.parseColor("#ead921"));
        colorList.add(Color.parseColor("#ace77d"));
        colorList.add(Color.parseColor("#88ff6c"));
        colorList.add(Color.parseColor("#23ff00"));
        colorList.add(Color.parseColor("#92ff16"));
        colorList.add(Color.parseColor("#3cc747"));
        colorList.add(Color.parseColor("#5ff8fb"));
        colorList.add(Color.parseColor("#2ce6fc"));
        colorList.add(Color.parseColor("#03ffe6"));
        colorList.add(Color.parseColor("#86f3e0"));
        colorList.add(Color.parseColor("#02add7"));
        colorList.add(Color.parseColor("#6aa4f9"));
        colorList.add(Color.parseColor("#7387ff"));
        colorList.add(Color.parseColor("#001dff"));
        colorList.add(Color.parseColor("#3664fb"));
        colorList.add(Color.parseColor("#432efa"));
        colorList.add(Color.parseColor("#9e70f7"));
        colorList.add(Color.parseColor("#b773ff"));
        colorList.add(Color.parseColor("#8900fa"));
        colorList.add(Color.parseColor("#ce14ff"));
        colorList.add(Color.parseColor("#ffe3ef"));
        colorList.add(Color.parseColor("#e6d3d7"));
        colorList.add(Color.parseColor("#e4c5cf"));
        colorList.add(Color.parseColor("#ffcbdf"));
        colorList.add(Color.parseColor("#ffa3c3"));
        colorList.add(Color.parseColor("#ffe3e2"));
        colorList.add(Color.parseColor("#e7d5d1"));
        colorList.add(Color.parseColor("#f6b8b4"));
        colorList.add(Color.parseColor("#ffa7a3"));
        colorList.add(Color.parseColor("#ffe9da"));
        colorList.add(Color.parseColor("#faead3"));
        colorList.add(Color.parseColor("#e0b79e"));
        colorList.add(Color.parseColor("#ecae93"));
        colorList.add(Color.parseColor("#ffcca2"));
        colorList.add(Color.parseColor("#fffee4"));
        colorList.add(Color.parseColor("#e0dec5"));
        colorList.add(Color.parseColor("#e5e1a4"));
        colorList.add(Color.parseColor("#e3ffda"));
        colorList.add(Color.parseColor("#c9d4c0"));
        colorList.add(Color.parseColor("#a5ccae"));
        colorList.add(Color.parseColor("#bdffa2"));
        colorList.add(Color.parseColor("#e0fdff"));
        colorList.add(Color.parseColor("#bfd7d7"));
        colorList.add(Color.parseColor("#aad1d1"));
        colorList.add(Color.parseColor("#80dbd8"));
        colorList.add(Color.parseColor("#a9f8ff"));
        colorList.add(Color.parseColor("#e6e9ff"));
        colorList.add(Color.parseColor("#c1c5d5"));
        colorList.add(Color.parseColor("#b1bed5"));
        colorList.add(Color.parseColor("#99afe3"));
        colorList.add(Color.parseColor("#a9d5ff"));
        colorList.add(Color.parseColor("#f3e3ff"));
        colorList.add(Color.parseColor("#d4c0d4"));
        colorList.add(Color.parseColor("#b49ccc"));
        colorList.add(Color.parseColor("#bd99e3"));
        colorList.add(Color.parseColor("#cea9ff"));
        colorList.add(Color.parseColor("#bd605f"));
        colorList.add(Color.parseColor("#a53d3c"));
        colorList.add(Color.parseColor("#7f2c2c"));
        colorList.add(Color.parseColor("#682f2e"));
        colorList.add(Color.parseColor("#690b0b"));
        colorList.add(Color.parseColor("#c07453"));
        colorList.add(Color.parseColor("#a45e3c"));
        colorList.add(Color.parseColor("#8b523f"));
        colorList.add(Color.parseColor("#5f361f"));
        colorList.add(Color.parseColor("#4c2512"));
        colorList.add(Color.parseColor("#bd607e"));
        colorList.add(Color.parseColor("#a53d71"));
        colorList.add(Color.parseColor("#7f2b61"));
        colorList.add(Color.parseColor("#672047"));
        colorList.add(Color.parseColor("#690b4e"));
        colorList.add(Color.parseColor("#e9d52f"));
        colorList.add(Color.parseColor("#9d9137"));
        colorList.add(Color.parseColor("#645125"));
        colorList.add(Color.parseColor("#3e2f14"));
        colorList.add(Color.parseColor("#61b253"));
        colorList.add(Color.parseColor("#558f34"));
        colorList.add(Color.parseColor("#256e21"));
        colorList.add(Color.parseColor("#21552c"));
        colorList.add(Color.parseColor("#21381a"));
        colorList.add(Color.parseColor("#48a6b2"));
        colorList.add(Color.parseColor("#349089"));
        colorList.add(Color.parseColor("#2d6877"));
        colorList.add(Color.parseColor("#225352"));
        colorList.add(Color.parseColor("#133947"));
        colorList.add(Color.parseColor("#4961ad"));
        colorList.add(Color.parseColor("#2a5989"));
        colorList.add(Color.parseColor("#3b4f77"));
        colorList.add(Color.parseColor("#0a1866"));
        colorList.add(Color.parseColor("#000a49"));
        colorList.add(Color.parseColor("#a56ccd"));
        colorList.add(Color.parseColor("#743998"));
        colorList.add(Color.parseColor("#673273"));
        colorList.add(Color.parseColor("#542086"));
        colorList.add(Color.parseColor("#440071"));
        colorList.add(Color.parseColor("#ececec"));
        colorList.add(Color.parseColor("#959595"));
        colorList.add(Color.parseColor("#484848"));
    }

    /**
     * Builds both horizontal strips and attaches their click handlers. colorList and scImageList
     * must already be filled, because each adapter is constructed with its list.
     */
    private void initRecyclers() {
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this);
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(colorLayoutManager);
        colorAdapter = new RvColorBtnAdapter(this, colorList);
        // 500 is larger than the 118 colors, so every color item view can stay in the off-screen
        // cache instead of being rebound while scrolling.
        colorRecycler.setItemViewCacheSize(500);
        colorRecycler.setAdapter(colorAdapter);
        // The listener is registered in a Runnable posted to the view, so it is attached later on
        // the UI thread, after initRecyclers has returned, not during the call.
        colorRecycler.post(new Runnable() {
            public void run() {
                colorAdapter.setOnItemClickListener(new RvColorBtnAdapter.OnRecyclerItemClickListener() {
                    public void onItemClick(View view, int position) {
                        resetPaintIcons();
                        // Mode 2 is the one set by the eraser button. Picking a color while
                        // erasing switches back to mode 1 and restores the hardness row and the P1
                        // highlight; in any other mode the current mode is kept and only the color
                        // changes.
                        if (paintView.paintMode == 2) {
                            paintView.setPaintMode(1);
                            paintHardLayout.setVisibility(View.VISIBLE);
                            hideAllBgs();
                            p1BtnBg.setVisibility(View.VISIBLE);
                        }
                        // The position indexes colorList directly; the adapter was built from this
                        // same list, so the two stay aligned.
                        selectedColor = colorList.get(position);
                        paintView.setPaintColor(selectedColor);
                        paintView.setPaintAlpha(paintAlpha);
                        // This brings the seek-bar row and the open button back if the eraser hid
                        // them.
                        showPaintPanel();
                    }
                });
            }
        });
        LinearLayoutManager scLayoutManager = new LinearLayoutManager(this);
        scLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        scRecycler.setLayoutManager(scLayoutManager);
        // The adapter is kept in scAdapter so that the posted Runnable below can attach the
        // listener to it.
        RvSCImageAdapter rvSCImageAdapter = new RvSCImageAdapter(this, scImageList);
        scAdapter = rvSCImageAdapter;
        scRecycler.setAdapter(rvSCImageAdapter);
        scRecycler.post(new Runnable() {
            public void run() {
                scAdapter.setOnItemClickListener(new RvSCImageAdapter.OnRecyclerItemClickListener() {
                    public void onItemClick(View view, int position) {
                        // Positions 0 and 1 clear the flag; any later position sets it. For
                        // example, position 1 gives false and position 2 gives true, so only the
                        // third thumbnail onward can trigger the dialog at confirm.
                        if (position > 1) {
                            usingSticker = true;
                        } else {
                            usingSticker = false;
                        }
                        paintView.setPaintMode(7);
                        // Brush indexes are 1-based: position 0, which holds thumbnail_1, selects
                        // index 1, and position 23 selects index 24.
                        paintView.setImageBrushIndex(position + 1);
                        paintView.applyImageBrush();
                        resetPaintIcons();
                        showPaintPanel();
                        // Stored so that IvPaint and SCPaint can apply the same image brush again
                        // later without a new thumbnail click.
                        selectedScIndex = position + 1;
                    }
                });
            }
        });
    }

    /**
     * Holds 24 thumbnail drawable ids in strip order. List position p holds thumbnail_(p+1), and a
     * click at p selects brush index p + 1.
     */
    private void initSCImageList() {
        scImageList = new ArrayList<>();
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_1));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_2));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_3));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_4));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_5));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_6));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_7));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_8));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_9));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_10));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_11));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_12));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_13));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_14));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_15));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_16));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_17));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_18));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_19));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_20));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_21));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_22));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_23));
        scImageList.add(Integer.valueOf(R.drawable.thumbnail_24));
    }

    /**
     * Must run after setContentView, because every field is looked up in the inflated layout. It
     * also registers this activity as the click listener, applies the package tint and sets the
     * visibility of the prime icons.
     */
    private void bindViews() {

        paintView = findViewById(R.id.MyView);
        circleView = findViewById(R.id.circleView);

        p1Btn = findViewById(R.id.P1Btn);
        p3Btn = findViewById(R.id.P3Btn);
        p4Btn = findViewById(R.id.P4Btn);
        p5Btn = findViewById(R.id.P5Btn);
        p6Btn = findViewById(R.id.P6Btn);
        p7Btn = findViewById(R.id.P7Btn);
        p8Btn = findViewById(R.id.P8Btn);
        p9Btn = findViewById(R.id.P9Btn);
        p10Btn = findViewById(R.id.P10Btn);
        p11Btn = findViewById(R.id.P11Btn);
        p12Btn = findViewById(R.id.P12Btn);
        p13Btn = findViewById(R.id.P13Btn);
        p14Btn = findViewById(R.id.P14Btn);

        p1BtnBg = findViewById(R.id.P1BtnBG);
        p3BtnBg = findViewById(R.id.P3BtnBG);
        p4BtnBg = findViewById(R.id.P4BtnBG);
        p5BtnBg = findViewById(R.id.P5BtnBG);
        p6BtnBg = findViewById(R.id.P6BtnBG);
        p7BtnBg = findViewById(R.id.P7BtnBG);
        p8BtnBg = findViewById(R.id.P8BtnBG);
        p9BtnBg = findViewById(R.id.P9BtnBG);
        p10BtnBg = findViewById(R.id.P10BtnBG);
        p11BtnBg = findViewById(R.id.P11BtnBG);
        p12BtnBg = findViewById(R.id.P12BtnBG);
        p13BtnBg = findViewById(R.id.P13BtnBG);
        p14BtnBg = findViewById(R.id.P14BtnBG);

        p3PrimeIcon = findViewById(R.id.P3Btn_prime_icon);
        p4PrimeIcon = findViewById(R.id.P4Btn_prime_icon);
        p5PrimeIcon = findViewById(R.id.P5Btn_prime_icon);
        p6PrimeIcon = findViewById(R.id.P6Btn_prime_icon);
        p7PrimeIcon = findViewById(R.id.P7Btn_prime_icon);
        p8PrimeIcon = findViewById(R.id.P8Btn_prime_icon);
        p9PrimeIcon = findViewById(R.id.P9Btn_prime_icon);
        p10PrimeIcon = findViewById(R.id.P10Btn_prime_icon);
        p11PrimeIcon = findViewById(R.id.P11Btn_prime_icon);
        p12PrimeIcon = findViewById(R.id.P12Btn_prime_icon);
        p13PrimeIcon = findViewById(R.id.P13Btn_prime_icon);
        p14PrimeIcon = findViewById(R.id.P14Btn_prime_icon);

        colorRecycler = findViewById(R.id.RvColorBtn);

        closeIcon = findViewById(R.id.ic_close);
        confirmIcon = findViewById(R.id.ic_confirm);
        backButton = findViewById(R.id.back_btn);

        sizeSeekBar = findViewById(R.id.SeekbarPaintSize);
        alphaSeekBar = findViewById(R.id.SeekbarPaintAlpha);
        hardSeekBar = findViewById(R.id.SeekbarPaintHard);

        seekbarLayout = findViewById(R.id.SeekbarL);
        paintHardLayout = findViewById(R.id.PaintHardLL);
        sideLayout = findViewById(R.id.sideLL);

        paintGestureLayout = findViewById(R.id.myViewL);

        undoButton = findViewById(R.id.IvUndo);
        redoButton = findViewById(R.id.IvRedo);

        paintButton = findViewById(R.id.IvPaint);
        eraserButton = findViewById(R.id.IvEraser);
        openButton = findViewById(R.id.IvOpen);

        basePaintText = findViewById(R.id.BasePaint);
        baseTextText = findViewById(R.id.BaseText);

        scPaintText = findViewById(R.id.SCPaint);
        scTextText = findViewById(R.id.SCText);

        horizontalScroll = findViewById(R.id.HSL1);
        scRecycler = findViewById(R.id.RvSC);

        loadingView = findViewById(R.id.loading_view);

        // Every view registered here is dispatched by id in onClick.
        p1Btn.setOnClickListener(this);
        p3Btn.setOnClickListener(this);
        p4Btn.setOnClickListener(this);
        p5Btn.setOnClickListener(this);
        p6Btn.setOnClickListener(this);
        p7Btn.setOnClickListener(this);
        p8Btn.setOnClickListener(this);
        p9Btn.setOnClickListener(this);
        p10Btn.setOnClickListener(this);
        p11Btn.setOnClickListener(this);
        p12Btn.setOnClickListener(this);
        p13Btn.setOnClickListener(this);
        p14Btn.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        basePaintText.setOnClickListener(this);
        scPaintText.setOnClickListener(this);
        confirmIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sideLayout.setOnClickListener(this);

        // theme
        if (JudgePackNameUtils.isVideoEditorPackName(this.getPackageName())) {
            // The package checks run in order and the first match wins. In every branch the paint
            // button starts with the accent tint and the eraser with white, matching the initial
            // paint-selected state.
            paintButton.setColorFilter(getResources().getColor(R.color.video_accent_color));
            eraserButton.setColorFilter(getResources().getColor(R.color.text_color_white));
            basePaintText.setTextColor(Color.parseColor("#3d89fb"));
        } else if (JudgePackNameUtils.isNiceVideoEditorPackName(this.getPackageName())) {
            paintButton.setColorFilter(getResources().getColor(R.color.nice_video_accent_color));
            eraserButton.setColorFilter(getResources().getColor(R.color.text_color_white));
            basePaintText.setTextColor(Color.parseColor("#55BEB0"));
        } else if (JudgePackNameUtils.isPosterMakerPackName(this.getPackageName())) {
            paintButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
            eraserButton.setColorFilter(getResources().getColor(R.color.text_color_white));
            basePaintText.setTextColor(Color.parseColor("#1359F1"));
        } else if (JudgePackNameUtils.isArtCamEditorPackName(this.getPackageName())) {
            paintButton.setColorFilter(getResources().getColor(R.color.accent_color));
            eraserButton.setColorFilter(getResources().getColor(R.color.text_color_white));
            basePaintText.setTextColor(Color.parseColor("#67efff"));
        } else {
            paintButton.setColorFilter(getResources().getColor(R.color.accent_color));
            eraserButton.setColorFilter(getResources().getColor(R.color.text_color_white));
            basePaintText.setTextColor(Color.parseColor("#f7b935"));
        }

        // The prime icons can appear only in the photo editor package. Every other package always
        // hides them.
        if (JudgePackNameUtils.isPhotoEditorPackName(this.getPackageName())) {
            // If either preference flag is true, the icons are hidden. Only when both flags are
            // false or missing do the twelve icons show.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                    && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
                p3PrimeIcon.setVisibility(View.VISIBLE);
                p4PrimeIcon.setVisibility(View.VISIBLE);
                p5PrimeIcon.setVisibility(View.VISIBLE);
                p6PrimeIcon.setVisibility(View.VISIBLE);
                p7PrimeIcon.setVisibility(View.VISIBLE);
                p8PrimeIcon.setVisibility(View.VISIBLE);
                p9PrimeIcon.setVisibility(View.VISIBLE);
                p10PrimeIcon.setVisibility(View.VISIBLE);
                p11PrimeIcon.setVisibility(View.VISIBLE);
                p12PrimeIcon.setVisibility(View.VISIBLE);
                p13PrimeIcon.setVisibility(View.VISIBLE);
                p14PrimeIcon.setVisibility(View.VISIBLE);
            } else {
                p3PrimeIcon.setVisibility(View.GONE);
                p4PrimeIcon.setVisibility(View.GONE);
                p5PrimeIcon.setVisibility(View.GONE);
                p6PrimeIcon.setVisibility(View.GONE);
                p7PrimeIcon.setVisibility(View.GONE);
                p8PrimeIcon.setVisibility(View.GONE);
                p9PrimeIcon.setVisibility(View.GONE);
                p10PrimeIcon.setVisibility(View.GONE);
                p11PrimeIcon.setVisibility(View.GONE);
                p12PrimeIcon.setVisibility(View.GONE);
                p13PrimeIcon.setVisibility(View.GONE);
                p14PrimeIcon.setVisibility(View.GONE);
            }
        } else {
            p3PrimeIcon.setVisibility(View.GONE);
            p4PrimeIcon.setVisibility(View.GONE);
            p5PrimeIcon.setVisibility(View.GONE);
            p6PrimeIcon.setVisibility(View.GONE);
            p7PrimeIcon.setVisibility(View.GONE);
            p8PrimeIcon.setVisibility(View.GONE);
            p9PrimeIcon.setVisibility(View.GONE);
            p10PrimeIcon.setVisibility(View.GONE);
            p11PrimeIcon.setVisibility(View.GONE);
            p12PrimeIcon.setVisibility(View.GONE);
            p13PrimeIcon.setVisibility(View.GONE);
            p14PrimeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the drawing view a black background and hands the same pending bitmap to both views.
     * It reads the static field once, so setPendingBitmap has to be called before onCreate reaches
     * this step.
     */
    private void setupPaintView() {
        paintView.setBackgroundColor(Color.parseColor("#000000"));
        paintView.setSourceBitmap(pendingBitmap);
        circleView.setSourceBitmap(pendingBitmap);
    }

    /**
     * Stores the bitmap for the next instance to read in setupPaintView; onDestroy clears it
     * again.
     */
    public static void setPendingBitmap(Bitmap bitmap) {
        pendingBitmap = bitmap;
    }

    /**
     * Acts only when the open button is gone, which after start-up happens only after the eraser
     * was chosen. It then shows both the seek-bar row and the open button, and it leaves the arrow
     * image as it was.
     */
    private void showPaintPanel() {
        if (openButton.getVisibility() == View.GONE) {
            seekbarLayout.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the paint and eraser buttons back into the paint-selected look. Every brush or color
     * choice calls it, so the eraser highlight is cleared whenever drawing resumes.
     */
    private void resetPaintIcons() {
        if (JudgePackNameUtils.isVideoEditorPackName(this.getPackageName())) {
            paintButton.setColorFilter(getResources().getColor(R.color.video_accent_color));
            eraserButton.setColorFilter(getResources().getColor(R.color.white_text_color));
        } else if (JudgePackNameUtils.isNiceVideoEditorPackName(this.getPackageName())) {
            paintButton.setColorFilter(getResources().getColor(R.color.nice_video_accent_color));
            eraserButton.setColorFilter(getResources().getColor(R.color.white_text_color));
        } else if (JudgePackNameUtils.isPosterMakerPackName(this.getPackageName())) {
            paintButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
            eraserButton.setColorFilter(getResources().getColor(R.color.white_text_color));
        } else {
            paintButton.setColorFilter(getResources().getColor(R.color.accent_color));
            eraserButton.setColorFilter(getResources().getColor(R.color.white_text_color));
        }
        paintButton.setImageResource(R.drawable.ic_doodle_paint_selected);
        eraserButton.setImageResource(R.drawable.ic_doodle_eraser_normal);
    }

    /**
     * Attaches the handlers for the three bars. The size and alpha bars show previews and queue a
     * delayed hide; the hardness bar only forwards its value.
     */
    private void setupSeekBars() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Queues a hide of both previews one second after the finger lifts, so the preview
                // stays visible for that second after the drag.
                handler.sendEmptyMessageDelayed(1, 1000);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // The brush size is the raw progress and the preview uses half of it with
                    // integer division: progress 41 gives a preview size of 20. Any exception is
                    // caught and ignored, so the remaining calls in the block are skipped for that
                    // update.
                    paintView.setPaintSize(progress);
                    paintView.applyPaintSize();
                    paintView.setPreviewSize(progress / 2);
                    paintView.showSizePreview();
                    // Passes the current zoom from setPaintScale so that the circle preview is
                    // drawn at the scale of the canvas.
                    circleView.setScale(paintScale);
                    circleView.setPreviewSize(progress / 2);
                    circleView.refresh();
                } catch (Exception e) {
                }
            }
        });
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.sendEmptyMessageDelayed(1, 1000);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // The same progress goes to both views, and paintAlpha keeps it for the next
                    // color pick.
                    paintView.setPaintAlpha(progress);
                    paintView.showAlphaPreview();
                    paintAlpha = progress;
                    circleView.setPreviewAlpha(progress);
                    circleView.applyAlpha();
                    circleView.refresh();
                    paintAlpha = progress;
                } catch (Exception e) {
                }
            }
        });
        hardSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // The value is inverted before it is passed: progress 0 gives hardness 100,
                    // and progress 30 gives 70.
                    paintView.setPaintHardness(100 - progress);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Public show and hide of the side panel; nothing in this class calls them.
     */
    public void showSidePanel() {
        sideLayout.setVisibility(View.VISIBLE);
    }

    public void hideSidePanel() {
        sideLayout.setVisibility(View.GONE);
    }

    /**
     * Each of the four canUndo/canRedo combinations gets its own branch. An available action gets
     * the package accent tint and its active drawable, and an unavailable one gets the white tint
     * and its inactive drawable. It must run after each undo or redo so that the buttons match the
     * drawing view's history.
     */
    public void updateUndoRedo() {
        if (paintView.canUndo() && paintView.canRedo()) {
            if (JudgePackNameUtils.isVideoEditorPackName(this.getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.video_accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.video_accent_color));
            } else if (JudgePackNameUtils.isNiceVideoEditorPackName(this.getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.nice_video_accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.nice_video_accent_color));
            } else if (JudgePackNameUtils.isPosterMakerPackName(this.getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
            } else {
                undoButton.setColorFilter(getResources().getColor(R.color.accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.accent_color));
            }
            undoButton.setImageResource(R.drawable.doodle_undo_active);
            redoButton.setImageResource(R.drawable.doodle_redo_active);
        } else if (paintView.canUndo() && !paintView.canRedo()) {
            if (JudgePackNameUtils.isVideoEditorPackName(this.getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.video_accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else if (JudgePackNameUtils.isNiceVideoEditorPackName(this.getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.nice_video_accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else if (JudgePackNameUtils.isPosterMakerPackName(this.getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else {
                undoButton.setColorFilter(getResources().getColor(R.color.accent_color));
                redoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            }
            undoButton.setImageResource(R.drawable.doodle_undo_active);
            redoButton.setImageResource(R.drawable.doodle_redo_inactive);
        } else if (paintView.canRedo() && !paintView.canUndo()) {
            undoButton.setImageResource(R.drawable.doodle_undo_inactive);
            redoButton.setImageResource(R.drawable.doodle_redo_active);
            if (JudgePackNameUtils.isVideoEditorPackName(this.getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoButton.setColorFilter(getResources().getColor(R.color.video_accent_color));
            } else if (JudgePackNameUtils.isNiceVideoEditorPackName(this.getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoButton.setColorFilter(getResources().getColor(R.color.nice_video_accent_color));
            } else if (JudgePackNameUtils.isPosterMakerPackName(this.getPackageName())) {
                undoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
            } else {
                undoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
                redoButton.setColorFilter(getResources().getColor(R.color.accent_color));
            }
        } else if (!paintView.canRedo() && !paintView.canUndo()) {
            undoButton.setImageResource(R.drawable.doodle_undo_inactive);
            redoButton.setImageResource(R.drawable.doodle_redo_inactive);
            undoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            redoButton.setColorFilter(getResources().getColor(R.color.white_text_color));
        }
    }

    /**
     * Stores the zoom factor; the size bar handler passes it to the circle preview on the next
     * change.
     */
    public void setPaintScale(float s) {
        this.paintScale = s;
    }

    /**
     * Records the position and scale, and forwards them together with tx and ty to the circle
     * preview.
     */
    public void setPaintPosition(float x, float y, float scale, int tx, int ty) {
        this.posX = x;
        this.posY = y;
        this.posScale = scale;
        this.circleView.setPosition(x, y, scale, tx, ty);
    }

    /**
     * Branches on the view id. Each brush branch follows the same pattern: set the flag, set the
     * mode on the drawing view, set the hardness row visibility, reset the paint icons, show the
     * panel and move the highlight.
     */
    public void onClick(View v) {
        int id = v.getId();
        // P3, P4 and P6 select modes 3, 4 and 6 with the current color and hide the hardness row,
        // which only the mode 1 paths show.
        if (id == R.id.P3Btn) {
            usingShape = true;
            paintView.setPaintMode(3);
            paintView.setPaintColor(selectedColor);
            paintHardLayout.setVisibility(View.GONE);
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p3BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.IvUndo) {
            // Undo and redo call updateUndoRedo afterwards so that the button states follow the
            // new history.
            paintView.undo();
            updateUndoRedo();
        } else if (id == R.id.P4Btn) {
            usingShape = true;
            paintView.setPaintMode(4);
            paintView.setPaintColor(selectedColor);
            paintHardLayout.setVisibility(View.GONE);
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p4BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.IvRedo) {
            paintView.redo();
            updateUndoRedo();
        } else if (id == R.id.P6Btn) {
            usingShape = true;
            paintView.setPaintMode(6);
            paintView.setPaintColor(selectedColor);
            paintHardLayout.setVisibility(View.GONE);
            // Called after the mode and color are set, so the brush is prepared with this color
            // and mode 6 already in place.
            paintView.prepareP6Brush();
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p6BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P5Btn) {
            usingShape = true;
            // P5 and P7 to P14 all use mode 5. Each first selects its own pattern on the drawing
            // view and then sets the mode. These branches do not pass selectedColor.
            paintView.selectP5Pattern();
            paintView.setPaintMode(5);
            paintHardLayout.setVisibility(View.GONE);
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p5BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P7Btn) {
            usingShape = true;
            paintView.selectP7Pattern();
            paintView.setPaintMode(5);
            paintHardLayout.setVisibility(View.GONE);
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p7BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P8Btn) {
            usingShape = true;
            paintView.selectP8Pattern();
            paintView.setPaintMode(5);
            paintHardLayout.setVisibility(View.GONE);
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p8BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P9Btn) {
            usingShape = true;
            paintView.selectP9Pattern();
            paintView.setPaintMode(5);
            paintHardLayout.setVisibility(View.GONE);
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p9BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P10Btn) {
            usingShape = true;
            paintView.selectP10Pattern();
            paintView.setPaintMode(5);
            paintHardLayout.setVisibility(View.GONE);
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p10BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P11Btn) {
            usingShape = true;
            paintView.selectP11Pattern();
            paintView.setPaintMode(5);
            paintHardLayout.setVisibility(View.GONE);
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p11BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P12Btn) {
            usingShape = true;
            paintView.selectP12Pattern();
            paintView.setPaintMode(5);
            paintHardLayout.setVisibility(View.GONE);
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p12BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P13Btn) {
            usingShape = true;
            paintView.selectP13Pattern();
            paintView.setPaintMode(5);
            paintHardLayout.setVisibility(View.GONE);
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p13BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.P14Btn) {
            usingShape = true;
            paintView.selectP14Pattern();
            paintView.setPaintMode(5);
            paintHardLayout.setVisibility(View.GONE);
            resetPaintIcons();
            showPaintPanel();
            hideAllBgs();
            p14BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.IvOpen) {
            // Toggles the seek-bar row. The arrow shows ic_doodle_down while the row is visible
            // and ic_doodle_up while it is hidden.
            if (seekbarLayout.getVisibility() == View.GONE) {
                openButton.setImageResource(R.drawable.ic_doodle_down);
                seekbarLayout.setVisibility(View.VISIBLE);
            } else {
                openButton.setImageResource(R.drawable.ic_doodle_up);
                seekbarLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.IvPaint) {
            resetPaintIcons();
            showPaintPanel();
            // The visible strip decides what the paint button restores: with the thumbnail strip
            // showing, the image brush at selectedScIndex; otherwise mode 1 with selectedColor and
            // the P1 highlight. usingShape is left unchanged.
            if (scRecycler.getVisibility() == View.VISIBLE) {
                paintView.setPaintMode(7);
                paintView.setImageBrushIndex(selectedScIndex);
                paintView.applyImageBrush();
            } else {
                paintView.setPaintMode(1);
                paintView.setPaintColor(selectedColor);
                paintHardLayout.setVisibility(View.VISIBLE);
                showPaintPanel();
                hideAllBgs();
                p1BtnBg.setVisibility(View.VISIBLE);
            }
            // The arrow image is synced with the row afterwards, because showPaintPanel can make
            // the row visible without changing the image.
            if (seekbarLayout.getVisibility() == View.GONE) {
                openButton.setImageResource(R.drawable.ic_doodle_up);
            } else {
                openButton.setImageResource(R.drawable.ic_doodle_down);
            }
        } else if (id == R.id.P1Btn) {
            // Plain painting is the only brush choice that clears usingShape. Going back to P1
            // after a shape therefore removes the shape condition at confirm.
            usingShape = false;
            resetPaintIcons();
            paintView.setPaintMode(1);
            paintView.setPaintColor(selectedColor);
            paintHardLayout.setVisibility(View.VISIBLE);
            showPaintPanel();
            hideAllBgs();
            p1BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.IvEraser) {
            // The eraser takes the accent tint and the paint button turns white, the reverse of
            // resetPaintIcons.
            if (JudgePackNameUtils.isVideoEditorPackName(this.getPackageName())) {
                eraserButton.setColorFilter(getResources().getColor(R.color.video_accent_color));
                paintButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else if (JudgePackNameUtils.isNiceVideoEditorPackName(this.getPackageName())) {
                eraserButton.setColorFilter(getResources().getColor(R.color.nice_video_accent_color));
                paintButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else if (JudgePackNameUtils.isPosterMakerPackName(this.getPackageName())) {
                eraserButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
                paintButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else {
                eraserButton.setColorFilter(getResources().getColor(R.color.accent_color));
                paintButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            }
            eraserButton.setImageResource(R.drawable.ic_doodle_eraser_selected);
            paintButton.setImageResource(R.drawable.ic_doodle_paint_normal);
            // While erasing, the seek-bar row and the open button are hidden. The next call to
            // showPaintPanel restores both of them.
            if (openButton.getVisibility() == View.VISIBLE) {
                seekbarLayout.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
            }
            paintView.setPaintMode(2);
            paintHardLayout.setVisibility(View.GONE);
            hideAllBgs();
        } else if (id == R.id.BasePaint) {
            // Switches to the color tab: it shows the color strip and hardness row, hides the
            // thumbnail strip, highlights the BasePaint label and hides the SC label marker.
            horizontalScroll.setVisibility(View.VISIBLE);
            paintHardLayout.setVisibility(View.VISIBLE);
            colorRecycler.setVisibility(View.VISIBLE);
            scRecycler.setVisibility(View.GONE);
            if (JudgePackNameUtils.isVideoEditorPackName(this.getPackageName())) {
                basePaintText.setTextColor(Color.parseColor("#3d89fb"));
            } else if (JudgePackNameUtils.isNiceVideoEditorPackName(this.getPackageName())) {
                basePaintText.setTextColor(Color.parseColor("#55BEB0"));
            } else if (JudgePackNameUtils.isPosterMakerPackName(this.getPackageName())) {
                basePaintText.setTextColor(Color.parseColor("#1359F1"));
            } else if (JudgePackNameUtils.isArtCamEditorPackName(this.getPackageName())) {
                basePaintText.setTextColor(Color.parseColor("#67efff"));
            } else {
                basePaintText.setTextColor(Color.parseColor("#f7b935"));
            }
            baseTextText.setVisibility(View.VISIBLE);
            scPaintText.setTextColor(Color.WHITE);
            scTextText.setVisibility(View.INVISIBLE);
            showPaintPanel();
            if (JudgePackNameUtils.isVideoEditorPackName(this.getPackageName())) {
                paintButton.setColorFilter(getResources().getColor(R.color.video_accent_color));
                eraserButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else if (JudgePackNameUtils.isNiceVideoEditorPackName(this.getPackageName())) {
                paintButton.setColorFilter(getResources().getColor(R.color.nice_video_accent_color));
                eraserButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else if (JudgePackNameUtils.isPosterMakerPackName(this.getPackageName())) {
                paintButton.setColorFilter(getResources().getColor(R.color.poster_maker_accent_color));
                eraserButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            } else {
                paintButton.setColorFilter(getResources().getColor(R.color.accent_color));
                eraserButton.setColorFilter(getResources().getColor(R.color.white_text_color));
            }
            paintButton.setImageResource(R.drawable.ic_doodle_paint_selected);
            eraserButton.setImageResource(R.drawable.ic_doodle_eraser_normal);
            // Leaving the thumbnail tab also returns the drawing view to mode 1 with the current
            // color and the P1 highlight. usingSticker is left as it was.
            paintView.setPaintMode(1);
            paintView.setPaintColor(selectedColor);
            hideAllBgs();
            p1BtnBg.setVisibility(View.VISIBLE);
        } else if (id == R.id.SCPaint) {
            // Switches to the thumbnail tab, hides the color strip and hardness row, and applies
            // the image brush stored in selectedScIndex.
            horizontalScroll.setVisibility(View.GONE);
            paintHardLayout.setVisibility(View.GONE);
            colorRecycler.setVisibility(View.GONE);
            scRecycler.setVisibility(View.VISIBLE);
            if (JudgePackNameUtils.isVideoEditorPackName(this.getPackageName())) {
                scPaintText.setTextColor(Color.parseColor("#3d89fb"));
            } else if (JudgePackNameUtils.isNiceVideoEditorPackName(this.getPackageName())) {
                scPaintText.setTextColor(Color.parseColor("#55BEB0"));
            } else if (JudgePackNameUtils.isPosterMakerPackName(this.getPackageName())) {
                scPaintText.setTextColor(Color.parseColor("#1359F1"));
            } else if (JudgePackNameUtils.isArtCamEditorPackName(this.getPackageName())) {
                scPaintText.setTextColor(Color.parseColor("#67efff"));
            } else {
                scPaintText.setTextColor(Color.parseColor("#f7b935"));
            }
            scTextText.setVisibility(View.VISIBLE);
            basePaintText.setTextColor(Color.WHITE);
            baseTextText.setVisibility(View.INVISIBLE);
            resetPaintIcons();
            showPaintPanel();
            // usingSticker is not recomputed here. It keeps the value from the last thumbnail
            // click, which is false until a thumbnail at position 2 or later is chosen.
            paintView.setPaintMode(7);
            paintView.setImageBrushIndex(selectedScIndex);
            paintView.applyImageBrush();
        } else if (id == R.id.ic_close) {
            // Close, the back button and the hardware back key all exit the same way: they
            // broadcast the local finish_doodle_view intent, finish, and play the doodle_out exit
            // animation.
            closeIcon.setImageResource(R.drawable.btn_exit);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_doodle_view"));
            finish();
            overridePendingTransition(0, R.anim.doodle_out);
        }else if (id == R.id.back_btn) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_doodle_view"));
            finish();
            overridePendingTransition(0, R.anim.doodle_out);
        }else if (id == R.id.ic_confirm) {
            // In the photo editor package, the flags are cleared only if one of the three
            // preferences is true. In every other package they are always cleared, so the dialog
            // below can never open there.
            if (JudgePackNameUtils.isPhotoEditorPackName(getPackageName())) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                        || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)
                        || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("watch_ad_success", false)) {
                    usingShape = false;
                    usingSticker = false;
                    // The ad-watch flag is reset as it is used, so one successful watch allows one
                    // confirm.
                    PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).edit().putBoolean("watch_ad_success", false).apply();
                }
            } else {
                usingShape = false;
                usingSticker = false;
            }

            // If a flag is still set, the prime dialog receives the current result bitmap, the
            // activity stays open and nothing is saved.
            if (usingShape || usingSticker)
            {
                RewardAdUtils.showPrimeDialog(this, paintView.getResultBitmap());

            } else {
                confirmIcon.setImageResource(R.drawable.btn_commit);
                try {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.start();
                    // The file is written on a new thread, and the loading spinner stays up until
                    // the UI runnable below finishes the activity.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Bitmap bitmap = paintView.getResultBitmap();
                                if (bitmap != null) {
                                    // The video editor packages get a PNG file, and every other
                                    // package gets a JPEG. The name is fixed, so each save
                                    // overwrites the previous file. The quality value 100 matters
                                    // only for JPEG, because PNG is lossless.
                                    if (JudgePackNameUtils.isVideoEditorPackName(getPackageName())
                                            || JudgePackNameUtils.isNiceVideoEditorPackName(getPackageName())) {
                                        File file = new File(getFilesDir(), "doodle.png");
                                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                        // The path is stored before the stream is flushed and
                                        // closed. If the result bitmap is null, no file is written
                                        // and the preference keeps its earlier value.
                                        PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).edit().putString("doodle_result_file_path", file.getAbsolutePath()).apply();
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    } else {
                                        File file = new File(getFilesDir(), "doodle.jpg");
                                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                        PreferenceManager.getDefaultSharedPreferences(MappingActivity.this).edit().putString("doodle_result_file_path", file.getAbsolutePath()).apply();
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    }
                                }

                            } catch (Exception ignored ) {
                            }
                            // Runs whether or not the save succeeded, because exceptions from the
                            // save are caught and ignored above; the activity finishes in either
                            // case.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    loadingView.stop();
                                    LocalBroadcastManager.getInstance(MappingActivity.this).sendBroadcast(new Intent("finish_doodle_view"));
                                    finish();
                                    overridePendingTransition(0, R.anim.doodle_out);
                                }
                            });
                        }
                    }).start();
                } catch (Exception ignored) {
                }
        }
        }
    }

    /**
     * The whole setup is wrapped so that any Exception or OutOfMemoryError finishes the activity
     * with an error toast.
     */
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            // The layout is chosen from the package name, first match wins. Every layout must
            // contain all the ids that bindViews looks up.
            if (JudgePackNameUtils.isCutBgPackName(this.getPackageName())) {
                setContentView(R.layout.activity_map_for_cutbg);
            } else if (JudgePackNameUtils.isVideoEditorPackName(this.getPackageName())) {
                setContentView(R.layout.activity_map_for_videoeditor);
            } else if (JudgePackNameUtils.isNiceVideoEditorPackName(this.getPackageName())) {
                setContentView(R.layout.activity_map_for_nicevideoeditor);
            } else if (JudgePackNameUtils.isPosterMakerPackName(this.getPackageName())) {
                setContentView(R.layout.activity_map_for_poster);
                // Only the poster maker layout changes the window: on API 23 and up it sets the
                // status bar color, and below that it makes the window fullscreen.
                if (Build.VERSION.SDK_INT >= 23) {
                    getWindow().setStatusBarColor(0xff0B0B0B);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                setContentView(R.layout.activity_map);
            }

            // Order matters here: binding must come first because every later step uses the bound
            // fields, and setupPaintView needs paintView and circleView to be present.
            bindViews();

            setupPaintView();

            setupSeekBars();

            // Hides whatever previews the views show at start, one second after creation.
            handler.sendEmptyMessageDelayed(1, 1000);

            // Both lists must be filled before initRecyclers builds the adapters from them.
            initColorList();
            initSCImageList();
            initRecyclers();

            // Sets the starting look of the undo and redo buttons from the drawing view's history.
            updateUndoRedo();

            paintView.setPaintGestureView(paintGestureLayout);

            try {
                // The starting size 40 and preview 20 follow the seek-bar rule that the preview is
                // half the size.
                paintView.setPaintSize(40);
                paintView.applyPaintSize();
                paintView.setPreviewSize(20);
                paintView.showSizePreview();
                circleView.setScale(paintScale);
                circleView.setPreviewSize(20);
                circleView.refresh();
            } catch (Exception e) {
            }
            // Removes the window background drawable.
            getWindow().setBackgroundDrawable(null);

        } catch (Exception | OutOfMemoryError e) {
            // finish is called before the toast, and the toast still appears because it is not
            // tied to the activity's window.
            finish();
            ToastCompat.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops the static reference so that the bitmap is not kept by the class after this screen
     * closes. Any later launch needs setPendingBitmap again.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (pendingBitmap != null) {
            pendingBitmap = null;
        }
    }

    /**
     * Only the back key is handled: it leaves the same way as the close button and returns true so
     * that the default back handling does not also run. Every other key goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) // 监控/拦截/屏蔽返回键
        {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_doodle_view"));
            finish();
            overridePendingTransition(0, R.anim.doodle_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
