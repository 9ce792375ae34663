/*
 * Drives the text-sticker editing panel of the video editor. Edits from buttons, seek bars, the
 * text field and the color and font lists go to the current StickerTextView, and trim, cancel and
 * panel changes go out to an OnStickerTextChangeListener. Lifecycle order matters: onAttach stores
 * the context and listener, onCreate seeds the recent colors, onCreateView starts the font-config
 * download and returns a cached root view, and onActivityCreated binds widgets once. The download
 * completes on an OkHttp thread and posts message 1 to messageHandler, which builds the font grid.
 * Most edit handlers first call the sticker's onStickerTextEdit, then change the sticker and
 * invalidate it.
 */
package com.video.editor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.video.editor.StickerTextClipContainer;
import com.video.editor.VideoEditActivity;
import com.video.editor.adapter.FontListAdapter;
import com.video.editor.adapter.RecentColorAdapter;
import com.video.editor.adapter.RenderedStickerTextListAdapter;
import com.video.editor.adapter.TextColorAdapter;
import com.video.editor.bean.NetFont;
import com.video.editor.colorpicker.ColorPickerLayout;
import com.video.editor.colorpicker.ColorPickerPreference;
import com.video.editor.cool.R;
import com.video.editor.util.HttpUtil;
import com.video.editor.util.NetFontThumbnailLoader;
import com.video.editor.view.StickerTextView;
import com.video.editor.view.XCRoundRectImageView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Also serves as the clip container's callback, relaying trim and start-time changes from the
 * timeline to the outer listener.
 */
public class AddTextFragment extends Fragment implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        TextWatcher,
        FontListAdapter.IFontListAction,
        TextColorAdapter.TextColorAction,
        StickerTextClipContainer.Callback
{
    public static final String TAG = AddTextFragment.class.getName();
    private Context context;
    private View rootView; //总view
    /**
     * Starts true and is cleared after the first initViews call, so returning the same cached
     * rootView later does not bind listeners and adapters a second time.
     */
    private boolean viewsInitialized = true;

    private InputMethodManager inputMethodManager;

    //配置的默认字体
    private List<String> fontNames = new ArrayList<>();
    /**
     * Together with fontNames and fontIds, refilled in parallel by loadNetFonts so that index i of
     * each list describes one font. FontListAdapter is built with these same list objects, so a
     * reload changes what it shows without a new adapter.
     */
    private List<String> fontUrls = new ArrayList<>();
    private List<String> fontIds = new ArrayList<>();
    /**
     * Text resource fetched on each onCreateView and parsed by NetFontThumbnailLoader.parseFonts
     * into NetFont entries.
     */
    private String fontConfigUrl = "https://assets.example/posterMake/fonts_cfg/fonts_cfg.txt";
    private FontListAdapter fontListAdapter;
    private GridLayoutManager fontLayoutManager;
    /**
     * Receives message 1 from the download callbacks; because Handler() binds to the constructing
     * thread's looper, initFontList runs on that thread rather than the OkHttp thread.
     */
    private Handler messageHandler;


    /**
     * Panel ids for switchPanel; they are static but not final, so all instances read the same
     * values.
     */
    public static int PANEL_EDIT = 0;
    public static int PANEL_TRIM = 1;
    /**
     * Tracks which of editLayout or trimLayout is visible and decides what the confirm button does
     * next.
     */
    public int currentPanel = PANEL_EDIT;

    //顶部字体,颜色,字号 等 操作按钮
    private ImageView fontButton;
    private ImageView sizeButton;
    private XCRoundRectImageView textColorView;

    private TextView spacingButton;
    private ImageView alignButton;
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView cancelButton;
    private ImageView confirmButton;
    /**
     * Selection flags for the font and size buttons; updateToggleIcons draws the two icons from
     * them, and each click handler sets at most one of them.
     */
    private boolean fontSelected =true;
    private boolean fontSizeSelected =false;

    //颜色控件绑定 以及最近颜色
    private RecyclerView colorListView;
    /**
     * Holds at most five color strings with the newest at index 0; onCreate fills it to exactly
     * five and the picker dialog drops the last one before adding.
     */
    private ArrayList<String> recentColors = new ArrayList<>(); //最近使用的五个颜色
    /**
     * ARGB int of the current color, starting as opaque white; onCreate replaces it from the
     * "text_color" preference and the picker dialog from its chosen value, and the dialog opens on
     * it.
     */
    private int selectedColor;

    private TextColorAdapter textColorAdapter;


    private RecyclerView fontListView;
    private LinearLayout seekBarLayout;
    private RecyclerView renderedListView;
    private LinearLayout spacingLayout;
    private LinearLayout fontListLayout;
    private ScrollView colorListLayout;
    private LinearLayout editLayout;
    private RelativeLayout trimLayout;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Lists the host activity's rendered sticker texts horizontally.
     */
    private RenderedStickerTextListAdapter renderedAdapter;

    private SeekBar letterSpacingSeekBar;
    private SeekBar lineHeightSeekBar;
    private SeekBar fontSizeSeekBar;
    private TextView lineHeightText;
    private TextView letterSpacingText;
    private TextView fontSizeText;

    /**
     * Sticker under edit, set through setStickerTextView; when it is null most handlers return
     * without doing anything.
     */
    private StickerTextView stickerTextView;
    private String textContent;


    //最近使用颜色列表
    private RecyclerView recentColorView;
    private RecentColorAdapter recentColorAdapter;
    public EditText inputText;

    /**
     * Runs before onAttach, so it only builds objects that need no context: the default color, the
     * font message handler and a broadcast receiver.
     */
    public AddTextFragment() {
        new Handler(Looper.getMainLooper());
        selectedColor = ColorPickerPreference.convertToColorInt("#FFFFFFFF");
        // Message 1 is the only code handled; any other what value is ignored.
        this.messageHandler = new Handler() {
            // 线程通信，由其他线程发送信号过来，在此处处理，比如更改UI等
            @Override
            public void handleMessage(Message msg) {
                // msg.what对应线程传过来的信号，可以在Message类中静态定义一些代表信号值
                if (msg.what == 1) {
                    // 相关UI
                    initFontList();
                }
            }
        };
        // Receiver for action "RECEIVER_ADDTEXTFRAGMENT" that copies the fontSize, letterSpacing,
        // spacingMult and textcontent extras into fields and moves the three seek bars to match,
        // using 40, 0 and 0 when extras are absent.
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if(intent.getAction() == "RECEIVER_ADDTEXTFRAGMENT") {
                    //接收到广播后的处理
                    NumberFormat numberFormat;
                    fontSize = intent.getFloatExtra("fontSize", 40f);
                    letterSpacing = intent.getFloatExtra("letterSpacing", 0);
                    lineSpacing = intent.getFloatExtra("spacingMult", 0);
                    textContent = intent.getStringExtra("textcontent");

                    // Font size maps one-to-one to the size seek bar progress, the same mapping
                    // onProgressChanged uses in reverse.
                    fontSizeSeekBar.setProgress((int) fontSize);
                    numberFormat = NumberFormat.getNumberInstance();
                    numberFormat.setMaximumFractionDigits(1);
                    // Inverts the progress*0.01 letter-spacing mapping: 0.37 becomes progress 37.
                    letterSpacingSeekBar.setProgress((int) (letterSpacing * 100));
                    letterSpacingText.setText(String.valueOf(numberFormat.format(letterSpacing)));
                    // Inverts the line-height mapping (progress+5)*0.1: a multiplier of 1.2 gives
                    // about 7.0, truncated to progress 7, which maps back to 1.2.
                    lineHeightSeekBar.setProgress((int) ((lineSpacing - 0.5) * 10));
                    lineHeightText.setText(String.valueOf(numberFormat.format(lineSpacing)));
                }
            }
        };
    }

    //字号、字间距、行距参数
    private float fontSize;
    private float letterSpacing;
    private float lineSpacing;
    /**
     * Offset added only to the size label, so progress 34 shows "40" while the sticker gets size
     * 34.
     */
    private int fontSizeBase = 6;
    /**
     * Passed to the listener's onStickerTextCancel by cancelEdit.
     */
    private View anchorView;

    //设置文字颜色
    private void applyTextColor(String selectedColor) {
        // Returns quietly when no sticker is bound; otherwise the edit listener is told before the
        // change, then the swatch and sticker are updated. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, which stops the method before the
        // sticker's color is set.
        if (stickerTextView == null) {
            return;
        }

        stickerTextView.getOnStickerTextActionListener().onStickerTextEdit(stickerTextView);
        textColorView.setColor(Color.parseColor(selectedColor));
        stickerTextView.setFontColor(selectedColor);
        stickerTextView.invalidate();
    }

    /**
     * Reflected field cached across all calls and instances once found, so the lookup by name runs
     * only until it succeeds.
     */
    private static Field servedViewField;
    private static boolean leakFixEnabled = true;
    /**
     * Clears a view reference kept inside the system InputMethodManager by setting a private field
     * to null through reflection. Any failure, including a missing field, is caught and printed,
     * so callers never see an exception.
     */
    public static void clearInputMethodLeak(Context context)
    {
        if(!leakFixEnabled) return;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm == null)
        {
            return;
        }

        // Names of the InputMethodManager fields to clear; the loop handles each in turn, though
        // the cached Field is reused after the first lookup.
        String[] arr = new String[]{"mLastSrvView"};

        for(int i = 0; i<arr.length; i++)
        {
            String param = arr[i];
            try {
                // getDeclaredField throws NoSuchFieldException rather than returning null, so a
                // failed lookup lands in the catch block and is retried on the next call.
                if(servedViewField == null)
                    servedViewField = imm.getClass().getDeclaredField(param);
                if(servedViewField == null)
                    leakFixEnabled = false;
                if (servedViewField != null)
                {
                    servedViewField.setAccessible(true);
                    // The receiver is the imm instance, so only this manager's reference is
                    // cleared.
                    servedViewField.set(imm, null);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }


    /**
     * Shows the color panel and hides the font, size and spacing panels, clearing both toggle
     * flags so neither icon looks selected.
     */
    private final class SelectColorBtnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // source chooses the analytics event name; values other than 0 and 1 log nothing.
            if(source == 0){
                MobclickAgent.onEvent(getContext(), "edit_click_text_color");
            }else if(source == 1){
                MobclickAgent.onEvent(getContext(), "edit_add_text_color ");
            }

            fontSizeSelected = false;
            fontSelected = false;
            updateToggleIcons();
            spacingButton.setTextColor(Color.parseColor("#ffffff"));
            //选颜色按钮后，显示颜色面板，隐藏字体、字号、间距等控件
            colorListLayout.setVisibility(View.VISIBLE);
            fontListLayout.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            spacingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the font grid and hides the other three panels, marking only the font icon as
     * selected.
     */
    private final class SelectFontBtnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(source == 0){
                MobclickAgent.onEvent(getContext(), "edit_click_text_font");
            }else if(source == 1 ){
                MobclickAgent.onEvent(getContext(), "edit_add_text_font");
            }

            fontSizeSelected =false;
            fontSelected = true;
            updateToggleIcons();
            spacingButton.setTextColor(Color.parseColor("#ffffff"));
            fontListLayout.setVisibility(View.VISIBLE);
            colorListLayout.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            spacingLayout.setVisibility(View.GONE);

        }
    }
    /**
     * Entry-point code: 0 and 1 pick different analytics event names in the click handlers, and
     * the value is also handed to FontListAdapter.
     */
    public int source;

    /**
     * Looks up every widget in rootView and attaches this fragment as click, seek-bar and text
     * listener; it must run after onCreateView has inflated rootView and after onAttach set
     * context.
     */
    private void initViews() {

        textColorView = (XCRoundRectImageView) rootView.findViewById(R.id.text_color);
        textColorView.setColor(Color.parseColor("#ffffff"));
        textColorView.setRadius(6f);
        textColorView.setOnClickListener(new SelectColorBtnClick());
        colorListLayout = rootView.findViewById(R.id.colorlist_layout);
        fontListLayout = rootView.findViewById(R.id.fontlist_layout);

        trimLayout = rootView.findViewById(R.id.rl_text_trim);
        editLayout = rootView.findViewById(R.id.ll_text_edit);

        fontButton = rootView.findViewById(R.id.text_font);
        fontButton.setOnClickListener(new SelectFontBtnClick());
        colorListView = rootView.findViewById(R.id.paint_color_list);
        fontListView = rootView.findViewById(R.id.paint_font_list);
        alignButton = rootView.findViewById(R.id.text_align);
        boldButton = rootView.findViewById(R.id.text_bold);
        italicButton = rootView.findViewById(R.id.text_italic);
        sizeButton = rootView.findViewById(R.id.text_size);
        confirmButton = rootView.findViewById(R.id.iv_text_confirm);
        cancelButton = rootView.findViewById(R.id.iv_text_cancel);
        renderedListView = rootView.findViewById(R.id.rv_rendered_textlist);
        inputText = rootView.findViewById(R.id.et_text_input);
        inputText.addTextChangedListener(this);
        linearLayoutManager = new LinearLayoutManager(context);
        // Casts context to VideoEditActivity, so the host activity must be that class or this
        // throws ClassCastException.
        renderedAdapter = new RenderedStickerTextListAdapter(context, ((VideoEditActivity)context).getRenderedStickerTexts());
        renderedListView.setAdapter(renderedAdapter);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        renderedListView.setLayoutManager(linearLayoutManager);
        renderedAdapter.setItemClickListener(new RenderedStickerTextListAdapter.OnRenderedStickerTextItemClickListener() {
            @Override
            public void onItemClick(int position) {
                boolean isEditActivity = context instanceof VideoEditActivity;
            }
        });
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        alignButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        sizeButton.setOnClickListener(this);

        fontSizeSeekBar = rootView.findViewById(R.id.text_size_seekbar);
        fontSizeText = rootView.findViewById(R.id.tv_text_size);
        letterSpacingText = rootView.findViewById(R.id.tv_letter_spacing);
        lineHeightText = rootView.findViewById(R.id.tv_line_height);


        fontSizeSeekBar.setOnSeekBarChangeListener(this);

        seekBarLayout = rootView.findViewById(R.id.seekbar_touch_layout);
        spacingButton = rootView.findViewById(R.id.btn_spacing);
        spacingButton.setOnClickListener(this);
        spacingLayout = rootView.findViewById(R.id.spacing);
        recentColorView = rootView.findViewById(R.id.paint_recent_color);

        letterSpacingSeekBar = rootView.findViewById(R.id.letter_spacing_seekbar);
        letterSpacingSeekBar.setOnSeekBarChangeListener(this);
        lineHeightSeekBar = rootView.findViewById(R.id.text_line_height);
        lineHeightSeekBar.setOnSeekBarChangeListener(this);


        // Runs last because it needs colorListView and recentColorView found above.
        initColorLists();
    }

    /**
     * 色板初始化
     */
    private void initColorLists() {
        //配色网格布局初始化,传入的第一个参数是context，第二个参数是布局的列值。
        colorListView.setHasFixedSize(false);
        // Six swatches per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6);
        colorListView.setLayoutManager(gridLayoutManager);
        // Adapters are created once and reused, so calling this again only rebinds layout
        // managers.
        if (textColorAdapter == null) {
            textColorAdapter = new TextColorAdapter(getContext(), this);
        }
        colorListView.setAdapter(textColorAdapter);
        //本地最近使用列表初始化
        recentColorView.setNestedScrollingEnabled(false);
        GridLayoutManager recentGridLayoutManager = new GridLayoutManager(getContext(), 6);

        if(recentColorAdapter == null) {
            recentColorAdapter = new RecentColorAdapter(recentColors);
        }
        recentColorView.setAdapter(recentColorAdapter);
        recentColorView.setLayoutManager(recentGridLayoutManager);
    }

    /**
     * Called through messageHandler after the font download ends, whether it succeeded or not. It
     * needs initViews to have run, since it uses fontListView and the recentColorAdapter built by
     * initColorLists.
     */
    private void initFontList() {
        //字体网格布局初始化，两列
        fontListView.setHasFixedSize(false);
        fontLayoutManager = new GridLayoutManager(getContext(), 2);
        fontListView.setLayoutManager(fontLayoutManager);
        if (fontListAdapter == null) {
            // Created once with the shared font lists; later runs only reattach it.
            fontListAdapter = new FontListAdapter(context, this, fontIds, fontNames, fontUrls, source);
        }
        fontListView.setAdapter(fontListAdapter);
        //最近使用颜色的点击监听

        recentColorAdapter.setOnItemClickListener(new RecentColorAdapter.OnItemClickListner() {
            // Opens a color picker dialog starting from selectedColor; on Done the chosen color is
            // applied to the swatch and sticker and becomes the newest recent color.
            @Override
            public void onItemClick(int position) {

                ColorPickerLayout colorPickerLayout = ColorPickerLayout.create(getActivity());
                colorPickerLayout.setAlphaSliderVisible(true);

                colorPickerLayout.setColor(selectedColor);

                new AlertDialog.Builder(getActivity())
                        .setView(colorPickerLayout)
                        .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The picker's string value is read several times here: parsed for
                                // the swatch, passed raw to the sticker and stored in the recent
                                // list.
                                selectedColor = Color.parseColor(colorPickerLayout.getColorValue());
                                textColorView.setColor(selectedColor);
                                stickerTextView.setFontColor(colorPickerLayout.getColorValue());
                                stickerTextView.invalidate();
                                // Keeps the list at five: with five entries, index 4 (the oldest)
                                // is removed before the new color goes to index 0.
                                if (recentColors.size() < 5) {
                                    recentColors.add(0, colorPickerLayout.getColorValue());

                                } else {
                                    recentColors.remove(4);
                                    recentColors.add(0, colorPickerLayout.getColorValue());
                                }
                                recentColorAdapter.setSelectedPosition(1);
                                recentColorAdapter.notifyDataSetChanged();
                            }
                        })
                        .show();
            }

            @Override
            public void onColorItemClick(int position) {
                // The int argument is used directly as a color value: drawn on the swatch and
                // converted to an upper-case ARGB string for the sticker.
                stickerTextView.getOnStickerTextActionListener().onStickerTextEdit(stickerTextView);
                textColorView.setColor(position);
                stickerTextView.setFontColor(ColorPickerPreference.convertToARGB(position).toUpperCase(Locale.getDefault()));
                stickerTextView.invalidate();
            }


        });

    }

    // 获取网络资源
    private void loadNetFonts(String url) {
        // Downloads the font config asynchronously; every outcome (failure, parsed response, or
        // any exception or OutOfMemoryError while reading) ends by sending message 1, so
        // initFontList always runs once per call.
        Log.d(TAG, "loadNetPhoto: " + url);

        HttpUtil.downloadFile(url, null, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the lists keep whatever they held before, and the grid is
                // built from that.
                messageHandler.sendEmptyMessage(1);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String responseText = response.body().string();
                    // All three lists are emptied before parsing, so an empty or unparsable body
                    // leaves an empty font grid.
                    fontIds.clear();
                    fontNames.clear();
                    fontUrls.clear();
                    if (!TextUtils.isEmpty(responseText)) {
                        List<NetFont> fonts = NetFontThumbnailLoader.parseFonts(responseText);
                        // A null or empty parse result adds nothing; an exception while adding one
                        // font skips to the next font.
                        if (null != fonts && 0 != fonts.size()) {
                            for(int i = 0; i < fonts.size(); i++){

                                try {
                                    fontIds.add(fonts.get(i).id);
                                    fontNames.add(fonts.get(i).name);
                                    fontUrls.add(fonts.get(i).url);
                                }
                                catch (Exception e) {
                                    continue;
                                }
                            }
                        }
                    }

                    // Posted to the handler instead of building the grid here, because views may
                    // only be touched from the handler's thread.
                    Message m = messageHandler.obtainMessage();
                    m.what = 1;
                    messageHandler.sendMessage(m);


                }
                catch (Exception | OutOfMemoryError e) {
                    messageHandler.sendEmptyMessage(1);
                    return;
                }
            }
        });
    }

    /**
     * Swaps the font and size icons between selected and unselected drawables from the two flags.
     */
    private void updateToggleIcons() {
        fontButton.setImageResource(fontSelected ? R.drawable.btn_font_sel : R.drawable.btn_font_unsel);
        sizeButton.setImageResource(fontSizeSelected ? R.drawable.edit_btn_sel_fontsize : R.drawable.edit_btn_fontsize);
    }

    /**
     * Returns to the edit panel first, so the next open starts there, then reports the cancel with
     * anchorView.
     */
    public void cancelEdit() {
        Log.d(TAG, "onClick: mCancel");
        switchPanel(PANEL_EDIT);//重置为编辑面板
        if (stickerListener != null) {
            stickerListener.onStickerTextCancel(anchorView);
        }
    }

    /**
     * Routes clicks for align, bold, italic, size, spacing, confirm and cancel by comparing the
     * view with each stored button.
     */
    @Override
    public void onClick(View v) {
        // Without a sticker and its action listener nothing responds, including confirm and
        // cancel.
        if (stickerTextView == null || stickerTextView.getOnStickerTextActionListener() == null) {
            return;
        }

        // Cycles alignment left → center → right → left, and the icon shows the new alignment; any
        // other value leaves both unchanged.
        if(v == alignButton) {
            stickerTextView.getOnStickerTextActionListener().onStickerTextEdit(stickerTextView);

            if(stickerTextView.getAlign().equals("left")){
                alignButton.setImageResource(R.drawable.edit_btn_center);
                stickerTextView.setAlign("center");
                stickerTextView.invalidate();
            }else if(stickerTextView.getAlign().equals("center")){
                stickerTextView.setAlign("right");
                alignButton.setImageResource(R.drawable.edit_btn_right);
                stickerTextView.invalidate();
            }else if(stickerTextView.getAlign().equals("right")){
                alignButton.setImageResource(R.drawable.edit_btn_left);
                stickerTextView.setAlign("left");
                stickerTextView.invalidate();
            }
        }else if(v == boldButton) {
            stickerTextView.getOnStickerTextActionListener().onStickerTextEdit(stickerTextView);

            // Toggles bold; bold and italic icons are drawn as exclusive, so either branch shows
            // the italic icon unselected.
            if(!stickerTextView.getIsBold()){
                stickerTextView.setBold(true);
                stickerTextView.invalidate();
                boldButton.setImageResource(R.drawable.edit_btn_sel_bold);
                italicButton.setImageResource(R.drawable.edit_btn_unsel_italic);
            }else{
                stickerTextView.setBold(false);
                spacingButton.setTextColor(Color.parseColor("#ffffff"));
                boldButton.setImageResource(R.drawable.edit_btn_unsel_bold);
                italicButton.setImageResource(R.drawable.edit_btn_unsel_italic);
                stickerTextView.invalidate();
            }
        }else if(v == italicButton){
            stickerTextView.getOnStickerTextActionListener().onStickerTextEdit(stickerTextView);

            // Italic is modeled as a horizontal skew of -0.2; since -0.0 == 0.0 in Java, any zero
            // skew counts as upright and toggles to -0.2, and any other skew resets to -0.0.
            if(stickerTextView.getSkewX() == -0.0){
                stickerTextView.setSkewX(-0.2f);
                stickerTextView.invalidate();
                italicButton.setImageResource(R.drawable.edit_btn_sel_italic);
                boldButton.setImageResource(R.drawable.edit_btn_unsel_bold);
            }else{
                stickerTextView.setSkewX(-0.0f);
                stickerTextView.invalidate();
                italicButton.setImageResource(R.drawable.edit_btn_unsel_italic);
                boldButton.setImageResource(R.drawable.edit_btn_unsel_bold);
            }
        }
        else if(v == sizeButton){
            // Opens the font-size seek bar, marking only the size icon selected and hiding the
            // font, color and spacing panels.
            stickerTextView.getOnStickerTextActionListener().onStickerTextEdit(stickerTextView);
            fontSelected = false;
            fontSizeSelected = true;
            updateToggleIcons();
            // Progress is reloaded from the sticker only when the panel was hidden; since fromUser
            // is not checked in onProgressChanged, this call also writes the size back to the
            // sticker.
            if(seekBarLayout.getVisibility() == View.GONE){
                seekBarLayout.setVisibility(View.VISIBLE);
                fontSizeSeekBar.setProgress((int) stickerTextView.getFontSize());
            }
            spacingButton.setTextColor(Color.parseColor("#ffffff"));
            fontListLayout.setVisibility(View.GONE);
            colorListLayout.setVisibility(View.GONE);
            spacingLayout.setVisibility(View.GONE);
            // Shows the raw float from the sticker, unformatted, unlike the one-decimal text set
            // by the seek bar.
            letterSpacingText.setText("" + stickerTextView.getLetterSpacing());
        }
        else if(v == spacingButton){
            // Opens the spacing panel and highlights the spacing button text; unlike the other
            // edit buttons it does not notify onStickerTextEdit.
            fontSelected = false;
            fontSizeSelected = false;
            updateToggleIcons();
            spacingButton.setTextColor(Color.parseColor("#828dff"));
            if(spacingLayout.getVisibility() == View.GONE){
                spacingLayout.setVisibility(View.VISIBLE);
                // Sets letter-spacing progress as spacing*100 only; the line-height bar keeps its
                // last position.
                letterSpacingSeekBar.setProgress((int)(stickerTextView.getLetterSpacing()*100));
            }
            fontListLayout.setVisibility(View.GONE);
            colorListLayout.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);

        }
        else if(v == confirmButton) {
            // From the edit panel it moves to trim without notifying; from trim it returns to edit
            // and reports onEditPanelToggled(false).
            if (currentPanel == PANEL_EDIT) {
                switchPanel(PANEL_TRIM);
            } else {
                switchPanel(PANEL_EDIT);

                if (stickerListener != null) {
                    stickerListener.onEditPanelToggled(false);
                }
            }
        }else if(v == cancelButton) {
            cancelEdit();
        }
    }


    /**
     * Binds views only on the first call; later calls reuse the widgets already bound to the
     * cached rootView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //初始化 主 view
        if(viewsInitialized) {
            initViews();
            viewsInitialized = false;
        }

        if (stickerTextView != null) {
            Log.d(TAG, "onActivityCreated: stickerTextView = " + stickerTextView);
        }
    }

    /**
     * Stores the context used later by onCreate and initViews.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement OnStickerTextChangeListener or this cast throws
        // ClassCastException; setStickerTextChangeListener can replace it later.
        stickerListener = (OnStickerTextChangeListener) context;
    }

    /**
     * Seeds five default recent colors, then puts the saved text color in front if it is not
     * white.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化 列传入的 数据
        recentColors.add(0, "#f6e6c7");
        recentColors.add(1, "#70d3db");
        recentColors.add(2, "#e6c5e0");
        recentColors.add(3, "#d2ddf5");
        recentColors.add(4, "#c1e3e5");
        // Uses context from onAttach, which runs before onCreate.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultStringColor = sharedPreferences.getString("text_color", "#ffffff");
        selectedColor = Color.parseColor(defaultStringColor);
        // Color.parseColor("#ffffff") is 0xFFFFFFFF, which is -1 as an int, so a stored or
        // defaulted white leaves the list as seeded; any other color replaces the fifth entry and
        // goes first.
        if(selectedColor != -1) {
            recentColors.remove(4);
            recentColors.add(0, defaultStringColor);
        }

    }

    /**
     * Starts a fresh font download each time and inflates the layout only once, returning the same
     * rootView on later calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The request is asynchronous, so its result may arrive before or after
            // onActivityCreated binds the views.
            loadNetFonts(fontConfigUrl);

        } catch (Exception | OutOfMemoryError e) {
        }

        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Inflated without a parent, so the container's layout params are not applied.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_edit_collage_add_text, null);
        }
        return rootView;
    }

    /**
     * Clears the input-method reference and hides the keyboard before dropping inputMethodManager;
     * hideKeyboard needs the manager, so this order must be kept.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearInputMethodLeak(context);

        hideKeyboard();

        inputMethodManager = null;
        Log.d(TAG, "onDestroy: addTextFragment");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * Needs an attached activity with a focused view for the window token, and a non-null
     * inputMethodManager.
     */
    public void hideKeyboard() {
        if(getActivity() != null && getActivity().getCurrentFocus() != null) {
            if (isKeyboardActive()) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * Reports whether the input method is active for the current focus, not whether the keyboard
     * is visible.
     */
    public boolean isKeyboardActive() {
        return inputMethodManager.isActive();
    }

    /**
     * Maps progress to sticker values: size = progress, letter spacing = progress*0.01 shown with
     * one decimal, line height = (progress+5)*0.1. fromUser is ignored, so programmatic
     * setProgress calls also write to the sticker.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (stickerTextView != null){
                if (seekBar == fontSizeSeekBar) {
                    // The base is added to the label and cancels out in the value sent to the
                    // sticker: progress 34 shows "40" and sets size 34.
                    fontSizeText.setText("" + (fontSizeBase + progress ));
                    stickerTextView.setFontSize((progress + fontSizeBase) -fontSizeBase);
                    stickerTextView.invalidate();
                } else if(seekBar == letterSpacingSeekBar){
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    numberFormat.setMaximumFractionDigits(1);
                    // Progress 37 gives 0.37, shown as "0.4" with at most one fraction digit.
                    letterSpacingText.setText(""+numberFormat.format(progress*0.01f));
                    stickerTextView.setLetterSpacing(progress*0.01f);
                    stickerTextView.invalidate();
                }else if(seekBar == lineHeightSeekBar){

                    // Progress 0 gives 0.5, and progress 5 gives 1.0, shown as "1.0" after
                    // rounding half-up to one decimal.
                    double lineHeight = (progress + 5 )*0.1;
                    BigDecimal roundedLineHeight = new BigDecimal(lineHeight).setScale(1, BigDecimal.ROUND_HALF_UP);
                    lineHeightText.setText(""+roundedLineHeight);
                    Log.d(TAG, "onProgressChanged: " + lineHeight);
                    stickerTextView.setspacingMult((progress + 5 )*0.1f);
                    stickerTextView.invalidate();
                }
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: mInputText = " + inputText);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Tells the edit listener once when a drag starts on any of the three bars; the value changes
     * that follow arrive through onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(stickerTextView != null ) {
                if (seekBar == fontSizeSeekBar) {
                    stickerTextView.getOnStickerTextActionListener().onStickerTextEdit(stickerTextView);
                } else if(seekBar == letterSpacingSeekBar){
                    stickerTextView.getOnStickerTextActionListener().onStickerTextEdit(stickerTextView);
                } else if(seekBar == lineHeightSeekBar){
                    stickerTextView.getOnStickerTextActionListener().onStickerTextEdit(stickerTextView);
                }
            }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Both this and afterTextChanged copy the full text to the sticker, so each edit sets it twice
     * with the same string.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(TAG, "onTextChanged: " + s);
        if (stickerTextView != null) {
            stickerTextView.setText(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (stickerTextView != null) {
            stickerTextView.setText(editable.toString());
        }
    }

    /**
     * Set by onAttach from the host and replaceable through the setter; onStickerTextStartChanged
     * uses it without a null check.
     */
    private OnStickerTextChangeListener stickerListener;
    public void setStickerTextChangeListener(OnStickerTextChangeListener listener) {
        stickerListener = listener;
    }


    /**
     * Shows exactly one of the edit and trim layouts; any number other than PANEL_EDIT or
     * PANEL_TRIM changes nothing.
     */
    public void switchPanel(int panelNum) {
        if (panelNum == PANEL_EDIT) {
            currentPanel = PANEL_EDIT;
            editLayout.setVisibility(View.VISIBLE);
            trimLayout.setVisibility(View.GONE);
        } else if (panelNum == PANEL_TRIM) {
            currentPanel = PANEL_TRIM;
            editLayout.setVisibility(View.GONE);
            trimLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the start-time change unchanged, autoboxing the time to Long.
     */
    @Override
    public void onStickerTextStartChanged(long currentTime, boolean isDragging) {
        stickerListener.onStickerTextStartChanged(currentTime, isDragging);
    }

    /**
     * Drops the clip id and forwards only the new start and end times.
     */
    @Override
    public void onStickerTextTrimmed(int stickerClipId, long startTime, long endTime, boolean isDragging) {
        if (stickerListener != null) {
            stickerListener.onStickerTextTrimmed(startTime, endTime, isDragging);
        }
    }

    /**
     * Implemented by the host activity to receive trim, start-time, cancel and panel-toggle
     * events.
     */
    public interface OnStickerTextChangeListener {
        //裁切
        void onStickerTextTrimmed(Long startTime, Long endTime, boolean isDragging);
        //开始
        void onStickerTextStartChanged(Long currentTime, boolean isDragging);
        //点主dialog  的x号
        void onStickerTextCancel(View anchorView);
        //切换编辑界面与裁剪界面
        void onEditPanelToggled(boolean isTrimPanel);
    }

    /**
     * Called by TextColorAdapter with both forms of the color; only the string is used.
     */
    @Override
    public void onColorSelected(int color, String stringColor) {
        applyTextColor(stringColor);
        Log.d(TAG, "onColorSelected: finalStringColor = " + stringColor);
    }

    /**
     * Notifies the edit listener before applying the font path, and does nothing when no sticker
     * is bound.
     */
    @Override
    public void onFontItemSelected(int position, String fontPath) {
        if (stickerTextView != null) {
            stickerTextView.getOnStickerTextActionListener().onStickerTextEdit(stickerTextView);
            stickerTextView.setFontPath(fontPath);
        }
    }

    /** The text sticker the panel edits. */
    public void setStickerTextView(StickerTextView view) {
        // Copies text into inputText only when a different sticker arrives, so an existing edit is
        // not overwritten. The field is assigned first, so the text watcher's echo from setText
        // goes to the new sticker and not the old one.
        boolean other = view != stickerTextView;
        stickerTextView = view;
        if (other && inputText != null) {
            inputText.setText(view.getText());
        }
    }
}
