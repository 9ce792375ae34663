/*
 * Shows the attached feedback images as a grid of thumbnails, each with a remove button. It keeps
 * the list it is given rather than a copy, so a removal edits the caller's list directly. After a
 * removal it redraws and sends a refresh_image_path broadcast so the owning screen re-reads the
 * list through getImagePaths.
 */
package com.camera.function.main.feedback;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.camera.s9.camera.R;

import java.util.ArrayList;

public class FeedBackImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> imagePaths;

    public FeedBackImageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View convertView;
        final ViewHolder holder;

        convertView = inflater.inflate(R.layout.feedback_adapter_images_item, parent, false);
        holder = new ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // Loads a half-size thumbnail first, then the center-cropped image; load failures
            // leave the cell empty.
            Glide.with(context).load(imagePaths.get(position)).centerCrop().thumbnail(0.5f).into(((ViewHolder) holder).image);
        } catch (Exception e) {
        }

        ((ViewHolder) holder).cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index captured at bind time. notifyDataSetChanged rebinds every
                // row, so each listener gets its new index: removing index 1 from [a, b, c] leaves
                // [a, c], and c's button then removes index 1.
                imagePaths.remove(position);
                notifyDataSetChanged();
                context.sendBroadcast(new Intent("refresh_image_path"));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never set gives an empty grid.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView cancelImage;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_image);
            cancelImage = view.findViewById(R.id.cacel_image);
        }
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

}
