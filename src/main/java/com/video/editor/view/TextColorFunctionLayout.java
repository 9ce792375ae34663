/*
 * Provides a tabbed editing panel whose sliders, toggles and colour lists change the text sticker
 * last passed to setCurrentTextSticker. The panel is set up in onFinishInflate, which looks up the
 * child views, then binds click and slider listeners, then registers this class as the callback
 * for each colour and style list. A tab click goes through onClick, which calls highlightTab to
 * restyle the tab row and showPanel to leave exactly one of six panels visible. Every handler
 * writes to the shared currentTextSticker; the slider handlers check it for null, while the
 * toggle, style and colour handlers use it directly, so a sticker must be set before those
 * controls are used. The bending tab is refused while inBubbleState is true.
 */
package com.video.editor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.ConfigUtils;
import com.base.common.utils.ToastDialogUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.video.editor.adapter.TextBackgroundColorAdapter;
import com.video.editor.adapter.TextBubbleItemAdapter;
import com.video.editor.adapter.TextShadowColorAdapter;
import com.video.editor.adapter.TextStickerColorAdapter;
import com.video.editor.adapter.TextStrokeColorAdapter;
import com.video.editor.adapter.TextStyleAdapter;
import com.video.editor.cool.R;
import com.video.editor.util.DisplayUtil;

/**
 * One object acts as the click listener for the tabs, the shared seek-bar listener for the alpha,
 * corner, stroke, shadow and bending sliders, and the callback for all five adapters.
 */
public class TextColorFunctionLayout extends RelativeLayout implements View.OnClickListener, TextStickerColorAdapter.OnTextColorItemClickListener, TextBackgroundColorAdapter.OnTextBackgroundColorItemClickListener, SeekBar.OnSeekBarChangeListener, TextStrokeColorAdapter.OnTextStrokeColorItemClickListener, TextShadowColorAdapter.OnTextShadowColorItemClickListener, TextStyleAdapter.OnTextStyleItemClickListener {

  private TextStyleAdapter styleAdapter;
  private TextStickerColorAdapter stickerColorAdapter;
  /**
   * This field is public, so code outside this class can reach the background colour list
   * directly.
   */
  public TextBackgroundColorAdapter backgroundColorAdapter;
  private TextStrokeColorAdapter strokeColorAdapter;
  private TextShadowColorAdapter shadowColorAdapter;

  private RecyclerView labelColorRecycler;
  private RecyclerView strokeColorRecycler;
  private RecyclerView shadowColorRecycler;
  private TextBubbleItemAdapter bubbleAdapter;

  private TextView textTab;
  private TextView formatTab;
  private TextView labelTab;
  private TextView strokeTab;
  private TextView shadowTab;
  private TextView bendingTab;

  private RelativeLayout labelFunctionLayout;
  private RelativeLayout strokeFunctionLayout;
  private RelativeLayout textFunctionLayout;
  private RelativeLayout shadowFunctionLayout;
  private RelativeLayout bendingFunctionLayout;
  private ScrollView formatLayout;

  private FrameLayout boldItem;
  private FrameLayout italicItem;
  private FrameLayout underlineItem;
  private FrameLayout strikethruItem;

  private ImageView alignLeftView;
  private ImageView alignCenterView;
  private ImageView alignRightView;

  private SeekBar textAlphaBar;
  private SeekBar bgAlphaBar;
  private SeekBar bgCornerBar;
  private SeekBar strokeBar;
  private SeekBar shadowDistanceBar;
  private SeekBar shadowXBar;
  private SeekBar shadowYBar;
  private SeekBar bendingBar;
  private SeekBar charSpacingBar;
  private SeekBar lineSpacingBar;
  private SeekBar textSizeBar;

  private Context context;
  /**
   * Set only by setCurrentTextSticker; it stays null until that call.
   */
  private TextSticker currentTextSticker; // 当前的文字贴纸
  private TextView textAlphaPercent;
  private TextView labelAlphaPercent;
  private TextView bgCornerPercent;
  private TextView strokePercent;
  private TextView shadowPercent;
  private TextView shadowXPercent;
  private TextView shadowYPercent;
  private TextView bendingPercent;

  private RecyclerView styleRecycler;
  private RecyclerView stickerColorRecycler;
  /**
   * A single decoration instance is added to all five lists, so one spacing change affects every
   * list.
   */
  private VideoThumbSpacingItemDecoration spacingDecoration;

  /**
   * Becomes true on the first shadow colour pick and is never cleared here, so the shadow slider
   * defaults are applied only once per panel instance.
   */
  private boolean shadowInitialized;
  /**
   * Same one-time flag as shadowInitialized, but for the first stroke colour pick.
   */
  private boolean strokeInitialized;

  /**
   * Set from outside; while true, the bending tab neither highlights nor opens, and a toast is
   * shown instead.
   */
  public boolean inBubbleState;

  private LinearLayout backgroundSeekbarLayout;
  private LinearLayout strokeSeekbarLayout;
  private LinearLayout shadowSeekbarLayout;

  /**
   * Only the context is stored here; the child views are looked up later in onFinishInflate,
   * because they do not exist until the layout has been inflated.
   */
  public TextColorFunctionLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

  }

  public TextColorFunctionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  /**
   * Every id looked up here must exist in the inflated layout; findViewById returns null for a
   * missing id, and the later setAdapter or setMax call on that view would then throw.
   */
  private void initViews() {
    styleRecycler = findViewById(R.id.rv_textstyle);
    styleAdapter = new TextStyleAdapter(getContext().getApplicationContext());
    styleRecycler.setAdapter(styleAdapter);

    stickerColorRecycler = findViewById(R.id.rv_textcolor);
    stickerColorAdapter = new TextStickerColorAdapter(getContext().getApplicationContext());
    stickerColorRecycler.setAdapter(stickerColorAdapter);

    labelColorRecycler = findViewById(R.id.rv_labelcolor);
    backgroundColorAdapter = new TextBackgroundColorAdapter(getContext().getApplicationContext());
    labelColorRecycler.setAdapter(backgroundColorAdapter);

    strokeColorRecycler = findViewById(R.id.rv_strokecolor);
    strokeColorAdapter = new TextStrokeColorAdapter(getContext().getApplicationContext());
    strokeColorRecycler.setAdapter(strokeColorAdapter);

    shadowColorRecycler = findViewById(R.id.rv_shadowcolor);
    shadowColorAdapter = new TextShadowColorAdapter(getContext().getApplicationContext());
    shadowColorRecycler.setAdapter(shadowColorAdapter);

    // 列表项间距
    spacingDecoration = new VideoThumbSpacingItemDecoration();
    // Puts 12dp between list items and 12dp at the two ends of each list.
    spacingDecoration.setSpacing(DisplayUtil.dp2px(12));
    spacingDecoration.setEdgeSpacing(DisplayUtil.dp2px(12));

    // Each list gets its own LinearLayoutManager because a RecyclerView rejects a layout manager
    // that is already attached to another RecyclerView.
    LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext());
    linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
    styleRecycler.setLayoutManager(linearLayoutManager1);
    styleRecycler.addItemDecoration(spacingDecoration);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    stickerColorRecycler.setLayoutManager(linearLayoutManager);
    stickerColorRecycler.addItemDecoration(spacingDecoration);

    LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getContext());
    linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
    labelColorRecycler.setLayoutManager(linearLayoutManager2);
    labelColorRecycler.addItemDecoration(spacingDecoration);

    LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(getContext());
    linearLayoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
    strokeColorRecycler.setLayoutManager(linearLayoutManager3);
    strokeColorRecycler.addItemDecoration(spacingDecoration);

    LinearLayoutManager linearLayoutManager4 = new LinearLayoutManager(getContext());
    linearLayoutManager4.setOrientation(LinearLayoutManager.HORIZONTAL);
    shadowColorRecycler.setLayoutManager(linearLayoutManager4);
    shadowColorRecycler.addItemDecoration(spacingDecoration);

    textTab = findViewById(R.id.tab_text);
    formatTab = findViewById(R.id.tab_format);
    labelTab = findViewById(R.id.tab_label);
    strokeTab = findViewById(R.id.tab_stroke);
    shadowTab = findViewById(R.id.tab_shadow);
    bendingTab = findViewById(R.id.tab_bending);

    textFunctionLayout = findViewById(R.id.text_function_layout);
    formatLayout = findViewById(R.id.text_format_layout);

    boldItem = findViewById(R.id.text_bold_item);
    italicItem = findViewById(R.id.text_italic_item);
    underlineItem = findViewById(R.id.text_underline_item);
    strikethruItem = findViewById(R.id.text_strikethru_item);

    alignLeftView = findViewById(R.id.text_align_left);
    alignCenterView = findViewById(R.id.text_align_center);
    alignRightView = findViewById(R.id.text_align_right);

    textSizeBar = findViewById(R.id.text_size_seekbar);
    // Tablets get a range of 0 to 120 with a default of 80, and phones get 0 to 40 with a default
    // of 28. The size actually applied is progress + 1, so the ranges become 1 to 121 and 1 to 41.
    // No slider listener is attached yet, so these defaults do not reach any sticker.
    if(ConfigUtils.isTablet()) {
      textSizeBar.setMax(120);
      textSizeBar.setProgress(80);
    } else {
      textSizeBar.setMax(40);
      textSizeBar.setProgress(28);
    }

    charSpacingBar = findViewById(R.id.text_charspac_seekbar);
    // Progress 0 to 10 becomes a character spacing of 0.0 to 1.0 in steps of 0.1.
    charSpacingBar.setMax(10);
    charSpacingBar.setProgress(0);

    lineSpacingBar = findViewById(R.id.text_linespac_seekbar);
    // Progress 0 to 100 becomes a line spacing of 0.1 to 10.0, so the default of 10 means a
    // spacing of 1.0.
    lineSpacingBar.setMax(100);
    lineSpacingBar.setProgress(10);

    labelFunctionLayout = findViewById(R.id.label_function_layout);
    strokeFunctionLayout = findViewById(R.id.stroke_function_layout);
    shadowFunctionLayout = findViewById(R.id.shadow_function_layout);

    textAlphaBar = findViewById(R.id.text_alpha_seekbar);
    textAlphaBar.setOnSeekBarChangeListener(this);
    textAlphaBar.setMax(100);
    bgAlphaBar = findViewById(R.id.text_bg_alpha_seekbar);
    bgAlphaBar.setOnSeekBarChangeListener(this);
    bgAlphaBar.setMax(100);
    bgCornerBar = findViewById(R.id.text_bg_corner_seekbar);
    bgCornerBar.setOnSeekBarChangeListener(this);
    bgCornerBar.setMax(100);
    strokeBar = findViewById(R.id.text_stroke_seekbar);
    strokeBar.setOnSeekBarChangeListener(this);
    strokeBar.setMax(100);
    shadowDistanceBar = findViewById(R.id.shadow_distance_seekbar);
    shadowDistanceBar.setOnSeekBarChangeListener(this);
    shadowDistanceBar.setMax(100);

    // The X and Y offset sliders run from 0 to 200 with 100 as the centre, so the offset (progress
    // - 100) / 10 covers -10.0 to +10.0.
    shadowXBar = findViewById(R.id.shadow_x_seekbar);
    shadowXBar.setMax(200);
    shadowXBar.setOnSeekBarChangeListener(this);
    shadowYBar = findViewById(R.id.shadow_y_seekbar);
    shadowYBar.setMax(200);
    shadowYBar.setOnSeekBarChangeListener(this);

    backgroundSeekbarLayout = findViewById(R.id.background_seekbar_layout);
    strokeSeekbarLayout = findViewById(R.id.stroke_seekbar_layout);
    shadowSeekbarLayout = findViewById(R.id.shadow_seekbar_layout);

    textAlphaPercent = findViewById(R.id.tv_text_alpha_precent);
    bgCornerPercent = findViewById(R.id.tv_bg_corner_precent);
    strokePercent = findViewById(R.id.tv_stroke_precent);
    labelAlphaPercent = findViewById(R.id.tv_label_alpha_precent);
    shadowPercent = findViewById(R.id.tv_shadow_precent);
    shadowXPercent = findViewById(R.id.shadow_x_precent);
    shadowYPercent = findViewById(R.id.shadow_y_precent);

    bendingFunctionLayout = findViewById(R.id.bending_function_layout);
    bendingPercent = findViewById(R.id.tv_bending_precent);
    bendingBar = findViewById(R.id.text_bending_seekbar);
    bendingBar.setOnSeekBarChangeListener(this);
    bendingBar.setMax(100);

  }

  /**
   * Sends tab clicks to onClick, and gives the text size, character spacing and line spacing
   * sliders their own listeners. Unlike the shared listener, these three apply every change,
   * including changes made through setProgress, to the sticker.
   */
  private void bindListeners() {
    textTab.setOnClickListener(this);
    formatTab.setOnClickListener(this);
    labelTab.setOnClickListener(this);
    strokeTab.setOnClickListener(this);
    shadowTab.setOnClickListener(this);
    bendingTab.setOnClickListener(this);

    italicItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 设置斜体
        float skewValue = currentTextSticker.getSkewX();
        // In Java, -0.0 == 0.0 is true, so a skew of either zero counts as upright. Any other skew
        // counts as italic, and clicking switches between -0.25 and -0.0.
        if(skewValue == -0.0) {
          // 设置为斜体
          currentTextSticker.setSkewX(-0.25f);
          currentTextSticker.invalidate();
          // The item background shows the new state; all four toggles use the same selected and
          // unselected drawables.
          italicItem.setBackgroundResource(R.drawable.shape_text_bold_selected);
        } else {
          // 设置为正常
          currentTextSticker.setSkewX(-0.0f);
          currentTextSticker.invalidate();
          italicItem.setBackgroundResource(R.drawable.shape_text_bold_unselected);
        }
      }
    });

    boldItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        // The current state is read from the sticker itself, so each click flips whatever the
        // sticker holds.
        if (!currentTextSticker.isBold()) {
          currentTextSticker.setBold(true);
          currentTextSticker.invalidate();
          boldItem.setBackgroundResource(R.drawable.shape_text_bold_selected);
        } else {
          currentTextSticker.setBold(false);
          currentTextSticker.invalidate();
          boldItem.setBackgroundResource(R.drawable.shape_text_bold_unselected);
        }
      }
    });

    underlineItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!currentTextSticker.isUnderLine()) {
          currentTextSticker.setUnderLine(true);
          currentTextSticker.invalidate();
          underlineItem.setBackgroundResource(R.drawable.shape_text_bold_selected);
        } else {
          currentTextSticker.setUnderLine(false);
          currentTextSticker.invalidate();
          underlineItem.setBackgroundResource(R.drawable.shape_text_bold_unselected);
        }
      }
    });

    strikethruItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(!currentTextSticker.isStrikeThru()) {
          currentTextSticker.setStrikeThru(true);
          currentTextSticker.invalidate();
          strikethruItem.setBackgroundResource(R.drawable.shape_text_bold_selected);
        } else {
          currentTextSticker.setStrikeThru(false);
          currentTextSticker.invalidate();
          strikethruItem.setBackgroundResource(R.drawable.shape_text_bold_unselected);
        }
      }
    });



    alignLeftView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // In a left-to-right layout, ALIGN_NORMAL means left and ALIGN_OPPOSITE means right. Each
        // of the three handlers resets all three icons so only one shows as selected.
        currentTextSticker.setAlignment(Layout.Alignment.ALIGN_NORMAL);

        alignLeftView.setImageResource(R.drawable.ic_align_left_selected);
        alignCenterView.setImageResource(R.drawable.ic_align_center);
        alignRightView.setImageResource(R.drawable.ic_align_right);
      }
    });
    alignCenterView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        currentTextSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);

        alignLeftView.setImageResource(R.drawable.ic_align_left);
        alignCenterView.setImageResource(R.drawable.ic_align_center_selected);
        alignRightView.setImageResource(R.drawable.ic_align_right);
      }
    });
    alignRightView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        currentTextSticker.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);

        alignLeftView.setImageResource(R.drawable.ic_align_left);
        alignCenterView.setImageResource(R.drawable.ic_align_center);
        alignRightView.setImageResource(R.drawable.ic_align_right_selected);
      }
    });

    textSizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 设置字体大小
        if (currentTextSticker != null) {
          // The + 1 keeps the smallest size at 1 instead of 0; for example, the phone default of
          // 28 gives a size of 29.
          currentTextSticker.setTextSize(progress + 1);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    charSpacingBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 设置字符间距
        if(currentTextSticker != null) {
          // For example, progress 3 gives a spacing of 0.3.
          currentTextSticker.setCharSpacing(progress * 1.0f / 10);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    lineSpacingBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 设置行间距
        if(currentTextSticker != null) {
          // Progress 0 becomes 0.1 instead of 0, so progress 0 and 1 give the same spacing;
          // progress 25 gives 2.5.
          if (progress == 0){
            currentTextSticker.setLineSpacing(0.1f);
          }else {
            currentTextSticker.setLineSpacing(progress * 1.0f / 10);
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
  }

  /**
   * Judged by what each handler sets, onColorItemClick handles shadow colour and onColorItemClick2
   * handles stroke colour. The style and colour lists report their picks through the methods that
   * follow.
   */
  private void registerAdapterListeners() {
    styleAdapter.setListener(this);
    stickerColorAdapter.setOnTextColorItemClickListener(this);
    backgroundColorAdapter.setOnTextBackgroundColorItemClickListener(this);
    strokeColorAdapter.setListener(this);
    shadowColorAdapter.setListener(this);
  }

  @Override
  protected void onFinishInflate() {
    // initViews must run first, because bindListeners and registerAdapterListeners use the fields
    // it fills.
    super.onFinishInflate();
    initViews();
    bindListeners();
    registerAdapterListeners();
  }

  /**
   * Must be called before a background colour is picked, because onTextBackgroundColorSelected
   * calls this adapter without checking for null.
   */
  public void setBubbleListAdapter(TextBubbleItemAdapter adapter) {
    this.bubbleAdapter = adapter;
  }

  /**
   * Each setProgress call here invokes the shared listener with fromUser false, so only the
   * percentage labels change and the new sticker keeps its values; for example, X and Y at 100
   * show "0%". The text size and spacing sliders are not reset here. The panel then returns to the
   * text tab.
   */
  public void setCurrentTextSticker(TextSticker textSticker) {
    currentTextSticker = textSticker;
    this.textAlphaBar.setProgress(100);
    this.bgAlphaBar.setProgress(0);
    this.bgCornerBar.setProgress(0);
    this.strokeBar.setProgress(0);
    this.shadowDistanceBar.setProgress(0);
    this.shadowXBar.setProgress(100);
    this.shadowYBar.setProgress(100);
    this.bendingBar.setProgress(0);

    highlightTab(R.id.tab_text);
    showPanel(textFunctionLayout);
  }

  /**
   * Views are compared with equals, which for views means identity. Exactly one of the six panels
   * becomes VISIBLE; any other layout passed in changes nothing.
   */
  private void showPanel(ViewGroup showLayout) {
    if (showLayout.equals(textFunctionLayout)) {
      textFunctionLayout.setVisibility(VISIBLE);
      formatLayout.setVisibility(GONE);
      labelFunctionLayout.setVisibility(GONE);
      strokeFunctionLayout.setVisibility(GONE);
      shadowFunctionLayout.setVisibility(GONE);
      bendingFunctionLayout.setVisibility(GONE);

    } else if (showLayout.equals(formatLayout)) {
      textFunctionLayout.setVisibility(GONE);
      formatLayout.setVisibility(VISIBLE);
      labelFunctionLayout.setVisibility(GONE);
      strokeFunctionLayout.setVisibility(GONE);
      shadowFunctionLayout.setVisibility(GONE);
      bendingFunctionLayout.setVisibility(GONE);

    } else if (showLayout.equals(labelFunctionLayout)) {
      textFunctionLayout.setVisibility(GONE);
      formatLayout.setVisibility(GONE);
      labelFunctionLayout.setVisibility(VISIBLE);
      strokeFunctionLayout.setVisibility(GONE);
      shadowFunctionLayout.setVisibility(GONE);
      bendingFunctionLayout.setVisibility(GONE);

    } else if (showLayout.equals(strokeFunctionLayout)) {
      textFunctionLayout.setVisibility(GONE);
      formatLayout.setVisibility(GONE);
      labelFunctionLayout.setVisibility(GONE);
      strokeFunctionLayout.setVisibility(VISIBLE);
      shadowFunctionLayout.setVisibility(GONE);
      bendingFunctionLayout.setVisibility(GONE);

    } else if (showLayout.equals(shadowFunctionLayout)) {
      textFunctionLayout.setVisibility(GONE);
      formatLayout.setVisibility(GONE);
      labelFunctionLayout.setVisibility(GONE);
      strokeFunctionLayout.setVisibility(GONE);
      shadowFunctionLayout.setVisibility(VISIBLE);
      bendingFunctionLayout.setVisibility(GONE);
    } else if (showLayout.equals(bendingFunctionLayout)) {
      textFunctionLayout.setVisibility(GONE);
      formatLayout.setVisibility(GONE);
      labelFunctionLayout.setVisibility(GONE);
      strokeFunctionLayout.setVisibility(GONE);
      shadowFunctionLayout.setVisibility(GONE);
      bendingFunctionLayout.setVisibility(VISIBLE);
    }

  }

  /**
   * Each case clears every tab through resetTabs and then marks one tab bold in the accent colour.
   * In bubble state the bending case does nothing, so the previous highlight stays.
   */
  private void highlightTab(int id) {
    switch (id) {
      case R.id.tab_text:
        resetTabs();
        textTab.setTypeface(Typeface.DEFAULT_BOLD);
        textTab.setTextColor(context.getResources().getColor(R.color.theme_default_accent_color));
        break;
      case R.id.tab_format:
        resetTabs();
        formatTab.setTypeface(Typeface.DEFAULT_BOLD);
        formatTab.setTextColor(context.getResources().getColor(R.color.theme_default_accent_color));
        break;
      case R.id.tab_label:
        resetTabs();
        labelTab.setTypeface(Typeface.DEFAULT_BOLD);
        labelTab.setTextColor(context.getResources().getColor(R.color.theme_default_accent_color));
        break;
      case R.id.tab_stroke:
        resetTabs();
        strokeTab.setTypeface(Typeface.DEFAULT_BOLD);
        strokeTab.setTextColor(context.getResources().getColor(R.color.theme_default_accent_color));
        break;
      case R.id.tab_shadow:
        resetTabs();
        shadowTab.setTypeface(Typeface.DEFAULT_BOLD);
        shadowTab.setTextColor(context.getResources().getColor(R.color.theme_default_accent_color));
        break;
      case R.id.tab_bending:
        if (!inBubbleState) {
          resetTabs();
          bendingTab.setTypeface(Typeface.DEFAULT_BOLD);
          bendingTab.setTextColor(context.getResources().getColor(R.color.theme_default_accent_color));
        }
        break;
    }
  }

  /**
   * Returns all six tabs to the regular typeface and the summary text colour.
   */
  private void resetTabs() {
    labelTab.setTypeface(Typeface.DEFAULT);
    strokeTab.setTypeface(Typeface.DEFAULT);
    textTab.setTypeface(Typeface.DEFAULT);
    formatTab.setTypeface(Typeface.DEFAULT);
    shadowTab.setTypeface(Typeface.DEFAULT);
    bendingTab.setTypeface(Typeface.DEFAULT);

    labelTab.setTextColor(context.getResources().getColor(R.color.theme_default_summary_text_color));
    strokeTab.setTextColor(context.getResources().getColor(R.color.theme_default_summary_text_color));
    textTab.setTextColor(context.getResources().getColor(R.color.theme_default_summary_text_color));
    formatTab.setTextColor(context.getResources().getColor(R.color.theme_default_summary_text_color));
    shadowTab.setTextColor(context.getResources().getColor(R.color.theme_default_summary_text_color));
    bendingTab.setTextColor(context.getResources().getColor(R.color.theme_default_summary_text_color));

  }

  @Override
  public void onClick(View v) {
    // Each tab id is paired with its panel; the highlight and the panel switch always happen
    // together, so the tab row matches the visible panel.
    switch (v.getId()) {
      case R.id.tab_text:
        highlightTab(v.getId());
        showPanel(textFunctionLayout);
        break;
      case R.id.tab_format:
        highlightTab(v.getId());
        showPanel(formatLayout);
        break;
      case R.id.tab_label:
        highlightTab(v.getId());
        showPanel(labelFunctionLayout);
        break;
      case R.id.tab_stroke:
        highlightTab(v.getId());
        showPanel(strokeFunctionLayout);
        break;
      case R.id.tab_shadow:
        highlightTab(v.getId());
        showPanel(shadowFunctionLayout);
        break;

      case R.id.tab_bending:
        if (!inBubbleState) {
          highlightTab(v.getId());
          showPanel(bendingFunctionLayout);
        } else {
          try {
            // The toast is attached to the top activity's decor view. Any exception from finding
            // that activity or showing the toast is caught and dropped, so the click then has no
            // visible effect.
            ToastDialogUtils.showToast(context, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Not supported in bubble state", ToastDialogUtils.Toast_LENGTH);
          } catch (Exception e) {
          }
        }
        break;
    }
  }


  @Override
  public void onStyleSelected(int styleType, int textColor, int strokeColor) {
    // Style 0 is the plain style. It clears the sticker's style, selects colour item 1 and clears
    // the stroke colour selection (-1).
    if (styleType == 0) {
      // 普通文字风格（无描边）
      strokeBar.setProgress(0);
      currentTextSticker.resetTextStyle();
      stickerColorAdapter.setSelectedPosition(1);
      strokeColorAdapter.setSelectedPosition(-1);
    } else {
      // Here too, setProgress only shows 50 on the slider; the stroke is set by applyStyleColors,
      // not by this slider value.
      strokeBar.setProgress(50); // 滑块恢复到中间位置
      // 其余的文字风格都是有边缘的
      currentTextSticker.applyStyleColors(textColor,strokeColor);

    }
  }


  @Override
  public void onTextColorSelected(int color) {
    currentTextSticker.setTextColor(color);
  }

  @Override
  public void onTextBackgroundColorSelected(int color) {
    // The sticker's last background alpha is applied again, so a new colour keeps the opacity used
    // before.
    currentTextSticker.setBackgroundColor(color);
    currentTextSticker.setBackgroundAlpha(currentTextSticker.getLastBackgroundAlpha(),false);
    // Converts that alpha from 0–255 back to the slider's 0–100 scale; for example, 255 / 2.55
    // gives 100. Position 0 is then selected in the bubble list, and the background sliders are
    // shown.
    bgAlphaBar.setProgress((int)(currentTextSticker.getLastBackgroundAlpha() / 2.55f));
    bubbleAdapter.setSelectedPosition(0);
    backgroundSeekbarLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onColorItemClick(int color) {
    currentTextSticker.setShadowColor(color);

    // Only the first shadow colour pick reveals the shadow sliders and sets defaults. The slider
    // moves to 50, which only updates its label, and the radius is set directly to 5.0, the same
    // value the slider formula gives for 50 (50 / 10).
    if (!shadowInitialized) {
      shadowInitialized = true;
      shadowSeekbarLayout.setVisibility(View.VISIBLE);
      shadowDistanceBar.setProgress(50);
      currentTextSticker.setShadowRadius(5.0f);
    }
  }

  @Override
  public void onColorItemClick2(int color) {
    currentTextSticker.setStrokeColor(color);

    // Only the first stroke colour pick reveals the stroke slider and sets defaults. A stroke size
    // of 12.5 is the same value the slider formula gives for 50 (50 / 4), so the slider and the
    // sticker agree.
    if (!strokeInitialized) {
      strokeInitialized = true;
      strokeSeekbarLayout.setVisibility(View.VISIBLE);
      strokeBar.setProgress(50);
      currentTextSticker.setStrokeSize(12.5f);
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Works in two passes. Changes made by the user are written to the sticker, and then the
    // matching label is updated for every change, so a programmatic setProgress refreshes only the
    // label.
    if (fromUser) {
      if (currentTextSticker != null && seekBar.equals(textAlphaBar)) {
        // Maps 0–100 onto an alpha of 0–255; for example, 50 × 2.55 = 127.5, which truncates to
        // 127.
        currentTextSticker.setTextAlpha((int) (progress * 2.55f));
      } else if (currentTextSticker != null && seekBar.equals(bgAlphaBar)) {
        currentTextSticker.setBackgroundAlpha((int) (progress * 2.55f), false);
      } else if (currentTextSticker != null && seekBar.equals(bgCornerBar)) {
        // The corner radius is a fraction of 10dp; for example, at progress 50 with dp2px(10)
        // returning 30, the radius is 15 pixels.
        currentTextSticker.setBgCornerRadius((int) (DisplayUtil.dp2px(10) * (progress / 100f)));
      }else if (currentTextSticker != null && seekBar.equals(shadowDistanceBar)) {
        // For example, progress 50 gives a shadow radius of 5.0.
        currentTextSticker.setShadowRadius(progress/10.0f);
      } else if (seekBar.equals(shadowXBar)) {
        // Subtracting the centre of 100 gives a signed offset; for example, 150 gives 5.0 and 40
        // gives -6.0.
        currentTextSticker.setShadowX((progress - 100)/10.0f);
      } else if (seekBar.equals(shadowYBar)) {
        currentTextSticker.setShadowY((progress - 100)/10.0f);
      } else if(currentTextSticker != null && seekBar.equals(strokeBar)) {
        // For example, progress 100 gives a stroke size of 25.0.
        currentTextSticker.setStrokeSize(progress * 1.0f / 4.0f);
      } else if(currentTextSticker != null && seekBar.equals(bendingBar)) {
        // The raw progress from 0 to 100 is passed on without scaling.
        currentTextSticker.setBendingValue(progress);
      }
    }

    if (textAlphaPercent != null && seekBar.equals(textAlphaBar)) {
      textAlphaPercent.setText(textAlphaBar.getProgress() + "%");
    } else if (labelAlphaPercent != null && seekBar.equals(bgAlphaBar)) {
      labelAlphaPercent.setText(bgAlphaBar.getProgress() + "%");
    } else if (bgCornerPercent != null && seekBar.equals(bgCornerBar)) {
      bgCornerPercent.setText(bgCornerBar.getProgress() + "%");
    } else if (shadowPercent != null && seekBar.equals(shadowDistanceBar)) {
      shadowPercent.setText(shadowDistanceBar.getProgress() + "%");
    } else if(strokePercent != null && seekBar.equals(strokeBar)) {
      strokePercent.setText(strokeBar.getProgress() + "%");
    }else if(shadowXPercent != null && seekBar.equals(shadowXBar)) {
      // The label shows the signed distance from the centre of 100; for example, 130 shows "30%"
      // and 70 shows "-30%".
      progress = shadowXBar.getProgress();
      if(progress == 100) {
        shadowXPercent.setText("0%");
      } else if(progress > 100) {
        shadowXPercent.setText((progress - 100) + "%");
      } else if(progress < 100) {
        shadowXPercent.setText("-" + (100 - progress) + "%");
      }
    } else if(shadowYPercent != null && seekBar.equals(shadowYBar)) {
      progress = shadowYBar.getProgress();
      if(progress == 100) {
        shadowYPercent.setText("0%");
      } else if(progress > 100) {
        shadowYPercent.setText((progress - 100) + "%");
      } else if(progress < 100) {
        shadowYPercent.setText("-" + (100 - progress) + "%");
      }
    } else if(bendingPercent != null && seekBar.equals(bendingBar)) {
      bendingPercent.setText(bendingBar.getProgress() + "%");
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  /**
   * Moving the slider to 0 here only updates the label through the listener, with fromUser false.
   * The label is also set directly, and performClick runs onClick, which highlights the text tab
   * and shows its panel.
   */
  public void resetBending() {
    if (bendingBar != null) {
      bendingBar.setProgress(0);
    }
    if (bendingPercent  != null) {
      bendingPercent.setText("0%");
    }
    if (textTab != null) {
      // performClick runs the text tab's normal click handling, so the highlight and the visible
      // panel change together.
      textTab.performClick();
    }
  }

  /**
   * Because the text size slider's own listener applies every change, this setProgress also
   * resizes the current sticker when the value changes. A tablet gets 24, which means a size of
   * 25.
   */
  public void initTextSize() {
    if(ConfigUtils.isTablet()) {
      if(textSizeBar != null) {
        textSizeBar.setProgress(24);
      }
    } else {
      if(textSizeBar != null) {
        // The ratio is screen height divided by screen width; for example, a 1080 × 2076 screen
        // gives about 1.922.
        float aspectRatio = ScreenUtils.getScreenHeight()*1.0f/ScreenUtils.getScreenWidth()*1.0f;

        // Only a ratio from 1.92 to 1.93 inclusive gets progress 10 (size 11); any other ratio,
        // such as 2.0, gets 14 (size 15).
        if (!(aspectRatio < 1.92) && !(aspectRatio > 1.93)) {
          textSizeBar.setProgress(10);
        } else {
          textSizeBar.setProgress(14);
        }

      }
    }
  }

  /**
   * Returns null until setCurrentTextSticker has been called.
   */
  public TextSticker getmCurrentTextSticker() {
    return currentTextSticker;
  }
}
