/*
 * Offers seven looping sticker animations, each row showing a Glide-loaded icon and a name. The
 * highlighted row is not kept between binds. Each bind checks whether the first animation on the
 * attached BaseImageView equals that row's animation. A tap puts that single animation into
 * selectedAnimations, hands it to StickerAnimationFragment.applyAnimations and rebinds everything.
 * setFragment must be called before any tap, while setImageView only drives the highlight.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.animation.Animation_Cycle_Fading;
import com.animation.Animation_Cycle_Jump;
import com.animation.Animation_Cycle_Pendule;
import com.animation.Animation_Cycle_Pumping;
import com.animation.Animation_Cycle_RotateLeft;
import com.animation.Animation_Cycle_RotateRight;
import com.animation.Animation_Cycle_Wobble;
import com.animation.BaseAnimation;
import com.base.common.UI.MarqueeTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.video.editor.cool.R;
import com.video.editor.fragment.StickerAnimationFragment;
import com.video.editor.view.BaseImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerCycleAnimationAdapter extends RecyclerView.Adapter<StickerCycleAnimationAdapter.MyViewHolder> {
    private Context context;
    private RequestOptions requestOptions = new RequestOptions();
    private StickerAnimationFragment fragment;
    private BaseImageView imageView;
    /**
     * animations and animationNames are parallel lists: index i of one belongs to index i of the
     * other, so entries must be added in the same order.
     */
    private List<BaseAnimation> animations = new ArrayList<>();
    /**
     * One list is reused for every tap; right after a tap it holds only the tapped animation.
     */
    private List<BaseAnimation> selectedAnimations = new ArrayList<>();
    private ArrayList<String> animationNames = new ArrayList<>();
    private int selectedPosition = 0;

    public StickerCycleAnimationAdapter(Context context){
        this.context = context;
        initAnimations();
        // These options become the Glide manager's defaults in each bind, limiting icons to 200 by
        // 200.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.a)
                .override(200, 200).m();
    }

    private void initAnimations() {
        animations.add(new Animation_Cycle_RotateRight(R.drawable.ic_loop_rotateright));
        animations.add(new Animation_Cycle_RotateLeft(R.drawable.ic_loop_rotateleft));
        animations.add(new Animation_Cycle_Pendule(R.drawable.ic_loop_pendule));
        animations.add(new Animation_Cycle_Wobble(R.drawable.ic_loop_wobble));
        animations.add(new Animation_Cycle_Jump(R.drawable.ic_loop_jump));
        animations.add(new Animation_Cycle_Pumping(R.drawable.ic_loop_scale));
        animations.add(new Animation_Cycle_Fading(R.drawable.ic_loop_fade));

        animationNames.add("Rotate Right");
        animationNames.add("Rotate Left");
        animationNames.add("Pendule");
        animationNames.add("Wobble");
        animationNames.add("Jump");
        animationNames.add("Scale");
        animationNames.add("Fade");
    }

    @Override
    public int getItemCount() {
        return animations.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Reset on every bind, so a value given through setSelectedPosition is replaced by this
        // check. With no image view, animation disabled, or no animations on the view, no row is
        // highlighted.
        selectedPosition = -1;

        // highlight the animation currently applied to the sticker
        if (imageView != null && !imageView.animationDisabled && imageView.getAnimations().size() > 0) {
            // Only the view's first animation is compared, using BaseAnimation.equals against this
            // row's instance.
            if (imageView.getAnimations().get(0).equals(animations.get(position))) {
                selectedPosition = position;
            }
        }

        // INVISIBLE rather than GONE keeps the circle's space, so rows do not change size when the
        // selection moves.
        if (selectedPosition == position) {
            holder.circle.setVisibility(View.VISIBLE);
        } else {
            holder.circle.setVisibility(View.INVISIBLE);
        }

        RequestManager manager = Glide.with(context);
        manager.applyDefaultRequestOptions(requestOptions);
        RequestBuilder<Drawable> thumbnailRequest = manager
                .load(animations.get(position).getIconRes());

        thumbnailRequest.thumbnail(0.1f);
        thumbnailRequest.into(holder.icon);

        holder.text.setText(animationNames.get(position));

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click uses the position captured at bind time.
                selectedPosition = position;
                selectedAnimations.clear();
                selectedAnimations.add(animations.get(position));
                // The fragment receives this adapter's own list object, not a separate one.
                fragment.applyAnimations(selectedAnimations);
                // The rebind recomputes the highlight from the image view, so the row lights up
                // only if the fragment made this animation the view's first one.
                notifyDataSetChanged();
            }
        });


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.sticker_animate_item, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout itemLayout;
        public View circle;
        public ImageView icon;
        public MarqueeTextView text;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.animate_item_layout);
            circle = itemView.findViewById(R.id.animate_circle);
            icon = (ImageView) itemView.findViewById(R.id.animate_icon);
            text = (MarqueeTextView) itemView.findViewById(R.id.animate_text);
        }
    }

    public void setImageView(BaseImageView imageView) {
        this.imageView = imageView;
    }

    public void setFragment(StickerAnimationFragment fragment) {
        this.fragment = fragment;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }



}
