/*
 * Shows the text colour palette as a RecyclerView of rounded swatches, one per entry in
 * colorHexes, and reports a tap to the TextColorAction passed to the constructor. Binding turns
 * each six-digit hex entry into a colour for the XCRoundRectImageView. A tap logs an analytics
 * event chosen by editMode, stores selectedPosition and rebinds every row so only the tapped
 * swatch carries the selection border. It then hands the hex back to the action with a leading
 * '#'.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;
import com.video.editor.view.XCRoundRectImageView;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ColorHolder> {
    /**
     * Each entry is six hex digits with no '#' and no alpha, so Color.parseColor gives an opaque
     * colour, e.g. "ff7a78" becomes 0xFFFF7A78. The array length is the item count, and each
     * position indexes the array directly.
     */
    public String[] colorHexes = new String[]{
            "ffffff", "000000", "ff7a78", "ff4948", "ff0000", "d61011", "ac0f0f", "ff9d78", "ff7248",
            "fe6100", "e56a00", "d44c0b", "ff78ad", "ff489a", "ff0094", "ed0260", "cc1060", "ffea78", "ffdd6c",
            "ffee00", "ead921", "ace77d", "88ff6c", "23ff00", "92ff16", "3cc747", "5ff8fb", "2ce6fc", "03ffe6",
            "86f3e0", "02add7", "6aa4f9", "7387ff", "001dff", "3664fb", "432efa", "9e70f7", "b773ff", "8900fa",
            "ce14ff", "ffe3ef", "e6d3d7", "e4c5cf", "ffcbdf", "ffa3c3", "ffe3e2", "e7d5d1", "f6b8b4", "ffa7a3",
            "ffe9da", "faead3", "e0b79e", "ecae93", "ffcca2", "fffee4", "e0dec5", "e5e1a4", "ead984", "f9ffa3",
            "e3ffda", "c9d4c0", "a5ccae", "92d29f", "bdffa2", "e0fdff", "bfd7d7", "aad1d1", "80dbd8", "a9f8ff",
            "e6e9ff", "c1c5d5", "b1bed5", "99afe3", "a9d5ff", "f3e3ff", "d4c0d4", "b49ccc", "bd99e3", "cea9ff",
            "bd605f", "a53d3c", "7f2c2c", "682f2e", "690b0b", "c07453", "a45e3c", "8b523f", "5f361f", "4c2512",
            "bd607e", "a53d71", "7f2b61", "672047", "690b4e", "e9d52f", "9d9137", "645125", "3e2f14", "61b253",
            "558f34", "256e21", "21552c", "21381a", "48a6b2", "349089", "2d6877", "225352", "133947", "4961ad",
            "2a5989", "3b4f77", "0a1866", "000a49", "a56ccd", "743998", "673273", "542086", "440071", "ececec",
            "959595", "484848"};

    /**
     * Called on every tap without a null check, so the constructor must receive a non-null action.
     */
    private TextColorAction action;
    private Context context;
    /**
     * Overwritten on each bind with the colour of the row being bound, so it holds no per-row
     * state.
     */
    private int color;
    private int editMode;//0 发送 edit 界面的统计事件，1 发送 add 界面的统计事件

    /**
     * Index of the highlighted swatch, where -1 means none. Writing it directly does not refresh
     * the list.
     */
    public int selectedPosition = -1;


    /**
     * Receives the tapped position with its colour as a '#rrggbb' string, e.g. position 0 gives
     * "#ffffff".
     */
    public interface TextColorAction {
        void onColorSelected(int position, String color);
    }

    public TextColorAdapter(Context context, TextColorAction action) {
        // Only the application context is kept, which is all the analytics calls use, so the
        // caller's screen is not held.
        this.context = context.getApplicationContext();
        this.action = action;
    }


    @Override
    public int getItemCount() {
        return colorHexes.length;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_color_item, parent, false);
        return new ColorHolder(v);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        color = Color.parseColor("#" + colorHexes[position]);
        Bitmap src = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        src.eraseColor(color);
        holder.colorView.setColor(color);
        holder.colorView.setRadius(8.0f);

        // The listener captures the bound position. The palette never changes, so that index stays
        // valid for the row.
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode == 0) {
                    // The event value is 1-based: tapping the first swatch reports "1".
                    MobclickAgent.onEvent(context, "edit_click_text_color_para", "" + (position + 1));

                } else if (editMode == 1) {
                    MobclickAgent.onEvent(context, "edit_add_text_color_para", "" + (position + 1));
                }
                selectedPosition = position;
                // A full rebind is what removes the border from the previously selected row, since
                // backgrounds are only set in onBindViewHolder.
                notifyDataSetChanged();
                action.onColorSelected(position, "#" + colorHexes[position]);
            }
        });

        // Both branches set a background because a recycled holder may still carry the border from
        // an earlier position.
        if (selectedPosition == position) {
            holder.frameLayout.setBackgroundResource(R.drawable.background_color_select);
        } else {
            holder.frameLayout.setBackgroundResource(0);
        }
    }

    /**
     * Looks up the frame that shows the selection border and the swatch view once per inflated
     * row.
     */
    public class ColorHolder extends RecyclerView.ViewHolder {
        public XCRoundRectImageView colorView;
        public FrameLayout frameLayout;

        public ColorHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.frame_item_layout);
            colorView = itemView.findViewById(R.id.icon);
        }
    }
}
