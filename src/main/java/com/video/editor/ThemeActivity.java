/*
 * Lists five fixed themes in a vertical RecyclerView and opens ThemePreviewActivity for the tapped
 * one. Five parallel arrays hold each theme's JSON address, video address, phone icon, tablet icon
 * and title, all read at the same adapter position, so their entries must stay in matching order.
 * The inner adapter and holder classes use the activity's context field, which onCreate sets
 * before the list is built. The toolbar back button and the back key close the screen with the
 * same exit animation, and pause and resume are forwarded to the analytics agent.
 */
package com.video.editor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.ConfigUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;

public class ThemeActivity extends AppCompatActivity {

    private Context context;
    private LinearLayout backButton;

    private RecyclerView themeList;
    private ThemeListAdapter adapter;

    /**
     * Sent to the preview as theme_json_url; entry i belongs to titles[i].
     */
    private String[] jsonUrls = new String[]{
            "https://themes.example/video_editor/theme/json/lets_fly.json",
            "https://themes.example/video_editor/theme/json/lets_sport.json",
            "https://themes.example/video_editor/theme/json/go_head.json",
            "https://themes.example/video_editor/theme/json/cheer.json",
            "https://themes.example/video_editor/theme/json/so_cool.json"};

    private String[] videoUrls = new String[]{
            "https://themes.example/video_editor/theme/video/lets_fly.mp4",
            "https://themes.example/video_editor/theme/video/lets_sport.mp4",
            "https://themes.example/video_editor/theme/video/go_head.mp4",
            "https://themes.example/video_editor/theme/video/cheer.mp4",
            "https://themes.example/video_editor/theme/video/so_cool.mp4"};

    private int[] iconResIds = new int[]{
            R.drawable.ic_theme_lets_fly,
            R.drawable.ic_theme_lets_sport,
            R.drawable.ic_theme_go_head,
            R.drawable.ic_theme_cheer,
            R.drawable.ic_theme_so_cool};

    /**
     * Used instead of iconResIds when ConfigUtils.isTablet() is true.
     */
    private int[] tabIconResIds = new int[]{
            R.drawable.ic_theme_lets_fly_tab,
            R.drawable.ic_theme_lets_sport_tab,
            R.drawable.ic_theme_go_head_tab,
            R.drawable.ic_theme_cheer_tab,
            R.drawable.ic_theme_so_cool_tab};

    /**
     * The item count comes from titles.length, so every other array needs at least this many
     * entries or binding throws ArrayIndexOutOfBoundsException.
     */
    private String[] titles = new String[]{
            "Lets fly",
            "Lets sport",
            "Go head",
            "Cheer",
            "So cool"};

    private void setBackClickListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
    }

    private class ThemeListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return titles.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (ConfigUtils.isTablet()) {
                ((ThemeListHolder) viewHolder).iconView.setImageResource(tabIconResIds[position]);
            } else {
                ((ThemeListHolder) viewHolder).iconView.setImageResource(iconResIds[position]);
            }
            ((ThemeListHolder) viewHolder).titleView.setText(titles[position]);

            ((ThemeListHolder) viewHolder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time; each rebind sets a new listener, so a
                    // recycled row opens the theme it now shows.
                    Intent intent = new Intent(context, ThemePreviewActivity.class);
                    intent.putExtra("theme_title", titles[position]);
                    intent.putExtra("theme_video_url", videoUrls[position]);
                    intent.putExtra("theme_json_url", jsonUrls[position]);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, 0);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates from the context field, which onCreate sets before initViews attaches this
            // adapter.
            View view = LayoutInflater.from(context).inflate(R.layout.theme_list_item, parent, false);
            return new ThemeListHolder(view);
        }
    }

    private class ThemeListHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView iconView;
        public TextView titleView;

        public ThemeListHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.theme_item);
            iconView = view.findViewById(R.id.theme_icon);
            titleView = view.findViewById(R.id.theme_title);

            // Icon width is the screen width minus 20dp per side, and height keeps a fixed ratio:
            // 1080px at density 3 gives width 960 and height round(960 / 1.7391304) = 552.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20 * 2);
            params.height = Math.round((params.width) / 1.7391304f);
            iconView.setLayoutParams(params);
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.back_up);
        themeList = findViewById(R.id.theme_list);

        adapter = new ThemeListAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        themeList.setLayoutManager(linearLayoutManager);
        themeList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        // Must be assigned before initViews, because the adapter inflates rows and builds intents
        // from it.
        context = this;

        initViews();
        setBackClickListener();

        // Clears the window background so only the layout draws.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //系统按键backkey
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Matches the back button's exit and consumes the key event.
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics agent sees each visible period.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
