/*
 * Shows transition options from BottomDialogFragment.Option as fixed-width tiles with an icon and
 * a name. The current option is marked with a circle and prime-only options with a badge.
 * Selection is tracked by option name in selectedName rather than by index. Taps go to the
 * TransitionFragment given by setFragment: a prime option goes to onPrimeOptionClick while the
 * "is_one_time_pay" default preference is false. Otherwise the option is applied through
 * onOptionSelected and becomes the marked one.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.video.editor.cool.R;
import com.video.editor.fragment.TransitionFragment;
import com.video.editor.view.BottomDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.MyViewHolder> {
    /**
     * Replaced by the constructor's list, which is used as given, and its order is the display
     * order.
     */
    private List<BottomDialogFragment.Option> options = new ArrayList<>();

    private Context context;
    /**
     * Compared against option names, and a null value marks nothing.
     */
    private String selectedName = new String();
    /**
     * Must be set through setFragment before any tile is tapped, because the click handler calls
     * it without a null check.
     */
    private TransitionFragment fragment;

    public TransitionAdapter(Context context, List<BottomDialogFragment.Option> options) {
        this.context=context;
        this.options = options;
    }


    @Override
    public int getItemCount() {
        return options.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.transition_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Matching is by name, so options that share a name are marked together.
        if (selectedName != null&& selectedName.equals(options.get(position).getOptionName())) {
            holder.circleView.setVisibility(View.VISIBLE);

        } else {
            holder.circleView.setVisibility(View.INVISIBLE);
        }

        holder.iconView.setImageResource(options.get(position).getIconResId());
        holder.nameView.setText(options.get(position).getOptionName());

        Log.d("123","onBindViewHolder: i = "+position+"--prime="+options.get(position).isPrime());


        // The badge shows only for prime options while the one-time purchase flag is false. Once
        // the flag is true, no badge shows.
        if (options.get(position).isPrime()) {
            // The flag is read from default shared preferences on every bind, so a row picks up a
            // change on its next rebind.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_one_time_pay", false)) {
                holder.primeView.setVisibility(View.VISIBLE);
            }else {
                holder.primeView.setVisibility(View.GONE);
            }
        } else {

            holder.primeView.setVisibility(View.GONE);
        }






        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A prime option tapped while the flag is unset goes to the purchase path and
                // leaves the current selection unchanged. Every other tap selects the option and
                // rebinds.
                if (options.get(position).isPrime()) {
                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_one_time_pay", false)) {
                        fragment.onPrimeOptionClick(options.get(position));
                    } else {
                        fragment.onOptionSelected(options.get(position));
                        selectedName = options.get(position).getOptionName();
                        notifyDataSetChanged();
                    }
                } else {
                    fragment.onOptionSelected(options.get(position));
                    selectedName = options.get(position).getOptionName();
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Does not rebind, so the list must be refreshed for the circle to move.
     */
    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    /**
     * The fragment set here receives every tap, both purchase prompts and selections.
     */
    public void setFragment(TransitionFragment fragment) {
        this.fragment = fragment;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout itemLayout;
        public ImageView circleView;
        public ImageView iconView;
        public TextView nameView;
        public ImageView primeView;

        public MyViewHolder(View itemView) {
            super(itemView);

            itemLayout = (FrameLayout) itemView.findViewById(R.id.transition_item_layout);
            circleView = (ImageView) itemView.findViewById(R.id.transition_circle);
            iconView = (ImageView) itemView.findViewById(R.id.transition_icon);
            nameView = (TextView) itemView.findViewById(R.id.transition_name);
            primeView = (ImageView) itemView.findViewById(R.id.iv_prime);

            // The cast requires the tile's parent in transition_item to be a LinearLayout; any
            // other parent type throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
            // Each tile is a quarter of the screen width after subtracting 50dp, e.g. a 1080px
            // screen at density 3 gives (1080 - 150) / 4 = 232px.
            layoutParams.width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(50.0F)) / 4;
            layoutParams.height = ConvertUtils.dp2px(50.0F);
            itemLayout.setLayoutParams(layoutParams);

            // The name label gets the same width so it is exactly as wide as its tile.
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) nameView.getLayoutParams();
            layoutParams1.width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(50.0F)) / 4;
            nameView.setLayoutParams(layoutParams1);
        }
    }
}
