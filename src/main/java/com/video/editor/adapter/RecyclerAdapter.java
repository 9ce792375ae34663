/*
 * Binds the video editor's clip list. Each row shows a thumbnail of the clip (a video frame or a
 * rotated still image), a border when it is the selected clip, and an add-transition button
 * leading to the next clip. Taps go to an AddTransitionClickListener, drags reach onMove through
 * MyItemTouchCallback, and removals come through removeItem. The Vector given to the constructor
 * is held by reference and shared with the caller, and onMove reorders it through
 * VideoEditActivity.swapClips. The context is captured in onCreateViewHolder, so binding and
 * moving rely on rows having been created first.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.utils.ConfigUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.bean.VideoBean;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.video.editor.VideoEditActivity;
import com.video.editor.cool.R;
import com.video.editor.listener.MyItemTouchCallback;

import java.util.Vector;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements MyItemTouchCallback.ItemTouchAdapter{

    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first row exists.
     */
    private Context context;
    private Vector<VideoBean> videoList;
    private int itemLayoutId;
    private AddTransitionClickListener clickListener;
    private RequestOptions requestOptions = new RequestOptions();

    /**
     * Index of the highlighted clip; it starts at 0, so the first clip has the border until
     * another is chosen.
     */
    private int selectedPosition;

    public RecyclerAdapter(int clipEditListRow, Vector<VideoBean> videoInfoArrayList) {

        this.videoList = videoInfoArrayList;
        this.itemLayoutId = clipEditListRow;

        // Glide options: frame 1000 (Glide reads frame times in microseconds), full disk caching,
        // centre crop, no fade and a 200 by 200 target.
        requestOptions.frame(1000L)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .dontAnimate()
                .override(200, 200);
    }

    @Override
    public void removeItem(int position) {
        // The shared Vector is changed first, so getItemCount already reflects the removal when
        // RecyclerView handles the notification.
        videoList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {

            String inputVideoPath;
            // When an edited copy of the clip exists, it is previewed instead of the source file.
            if(videoList.get(position).hasProcessedPath()){

                inputVideoPath = videoList.get(position).getProcessedPath();
            }
            else {

                inputVideoPath = videoList.get(position).getPath();
            }
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            Bitmap bit = null;
            // Any exception in this block is swallowed, so a clip that cannot be read still gets
            // its transition button and selection state bound below.
            try {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // app-private files are read by path, other media through content uris
                    if(inputVideoPath.contains(context.getPackageName())){

                        m.setDataSource(inputVideoPath);
                        bit = m.getFrameAtTime();
                        // getFrameAtTime() with no time may return null; the retry asks for the
                        // frame nearest 2000 microseconds into the clip.
                        if(bit == null){
                            bit = m.getFrameAtTime(2000);
                        }
                        holder.clipItemImage.setImageBitmap(bit);
                    }
                    else if(SaveBitmapUtils.isImage(inputVideoPath)){

                        bit = SaveBitmapUtils.readBitmapFromPathByQ(context,inputVideoPath);

                        // Still images are rotated by the angle that readPictureDegree reports for
                        // the file, on both Android branches.
                        int angle =  ConfigUtils.readPictureDegree(context, inputVideoPath);

                        bit = ConfigUtils.rotaingBitmap(angle, bit);

                        holder.clipItemImage.setImageBitmap(bit);
                    }
                    else {
                        // Media outside the package folder is opened through the content URI that
                        // getVideoContentUri resolves for the path.
                        m.setDataSource(context,SaveBitmapUtils.getVideoContentUri(context,inputVideoPath));
                        bit = m.getFrameAtTime();
                        if(bit == null){
                            bit = m.getFrameAtTime(2000);
                        }
                        holder.clipItemImage.setImageBitmap(bit);
                    }
                }
                else {

                    if(SaveBitmapUtils.isImage(inputVideoPath)){

                        bit = BitmapFactory.decodeFile(inputVideoPath);

                        int angle =  ConfigUtils.readPictureDegree(context, inputVideoPath);

                        bit = ConfigUtils.rotaingBitmap(angle, bit);

                        holder.clipItemImage.setImageBitmap(bit);
                    }
                    else {
                        m.setDataSource(inputVideoPath);
                        bit = m.getFrameAtTime();
                        if(bit == null){
                            bit = m.getFrameAtTime(2000);
                        }
                        holder.clipItemImage.setImageBitmap(bit);
                    }
                }

                m.release();
            }
            catch (Exception e){}

            // Transitions sit between a clip and the next one, so the last row has no button. With
            // 3 clips, positions 0 and 1 show it, and position 2 hides it because 2 >= 3 - 1.
            if (position >= getItemCount()-1) {
                holder.addTransitionIcon.setVisibility(View.GONE);
                holder.addTransitionCircle.setVisibility(View.GONE);
            } else {
                holder.addTransitionIcon.setVisibility(View.VISIBLE);
                holder.addTransitionCircle.setVisibility(View.VISIBLE);
            }
            if (videoList.get(position).hasTransition()) {
                holder.addTransitionIcon.setImageResource(videoList.get(position).getTransitionIconRes());
            } else {
                holder.addTransitionIcon.setImageResource(R.drawable.ic_add_transition);
            }

            // add transition action
            holder.addTransitionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both click handlers report the holder's current adapter position.
                    int pos = holder.getAdapterPosition();
                    // NO_POSITION means the row is being removed or is not laid out yet, so the
                    // tap is ignored. clickListener must be set before any tap reaches here.
                    if (pos == RecyclerView.NO_POSITION) return;
                    clickListener.onAddTransitionClick(pos);
                }
            });

            // select item
            holder.clipItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // Only the field changes here; the border moves when rows are rebound, for
                    // example when the listener calls setSelectedPosition.
                    selectedPosition = pos;
                    clickListener.onItemSelected(pos);
                }
            });

            // Both branches set the background because holders are recycled: resource 0 clears a
            // border left over from a previously selected clip.
            if (position == selectedPosition) {
                holder.clipItemLayout.setBackgroundResource(R.drawable.video_item_border);
            } else {
                holder.clipItemLayout.setBackgroundResource(0);

            }


        } catch (Exception e) {

        }


    }



    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for onBindViewHolder and onMove, which have no parent view to read it from.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);

        return new MyViewHolder(view);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout clipItemLayout;
        public ImageView clipItemImage, addTransitionIcon, addTransitionCircle;

        public MyViewHolder(View view) {
            super(view);
            clipItemLayout = (FrameLayout) view.findViewById(R.id.img_clip_item_layout);
            clipItemImage = (ImageView) view.findViewById(R.id.img_clip_item);
            addTransitionIcon = view.findViewById(R.id.iv_add_transition);
            addTransitionCircle = view.findViewById(R.id.iv_add_transition_circle);
        }
    }

    public void setClickListener(AddTransitionClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public interface AddTransitionClickListener {

        void onItemSelected(int pos);

        void onAddTransitionClick(int pos);

    }

    /**
     * Rebinds every row, so the old border is cleared and the new one is drawn.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {

        try {
            // Moves are done as adjacent swaps, so every clip in between shifts by one. Dragging
            // from 0 to 2 swaps (0,1) and then (1,2), turning A,B,C into B,C,A. The other loop
            // runs backwards: 2 to 0 swaps (2,1) and then (1,0), giving C,A,B.
            if (fromPosition < toPosition) {

                for (int i = fromPosition; i < toPosition; i++) {
                    if (context instanceof VideoEditActivity) {

                        ((VideoEditActivity) context).swapClips(videoList, i, (i + 1));

                    }
                }

            } else {

                for (int i = fromPosition; i > toPosition; i--) {

                    if (context instanceof VideoEditActivity) {
                        ((VideoEditActivity) context).swapClips(videoList, i, (i - 1));
                    }
                }

            }
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
        }

    }
}
