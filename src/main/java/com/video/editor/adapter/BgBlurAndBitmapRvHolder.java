/*
 * Binds one square cell of a five-per-row grid that shows texture thumbnails from the app's
 * assets. A tap on position 1 asks for the blur option, and a tap on any other position decodes
 * the full asset into a Bitmap for the bitmap listener. The last tapped position and the bitmap
 * list are static, so every holder instance shares them.
 */
package com.video.editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.camera.function.main.util.MobClickUtil;
import com.video.editor.R;
import com.video.editor.util.DisplayUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class BgBlurAndBitmapRvHolder extends TypeAbstractViewHolder {
    ImageView textureImage;
    ImageView textureSelectImage;
    private Context context;
    private RequestOptions requestOptions;
    private BackgroundComplexRvAdapter.OnBlurItemClickListener onBlurItemClickListener;
    private BackgroundComplexRvAdapter.OnBitmapItemClickListener onBitmapItemClickListener;
    /**
     * Shared by all holders and set on every tap, it is -1 until the first tap.
     */
    private static int currentPosition = -1;
    /**
     * Shared by all holders, and recycleBitmaps empties it for every instance at once.
     */
    private static List<Bitmap> bitmaps = new ArrayList<>();
    public BgBlurAndBitmapRvHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;
        textureImage = (ImageView) itemView.findViewById(R.id.iv_bg_texture);
        textureSelectImage = (ImageView) itemView.findViewById(R.id.iv_bg_texture_select);
        requestOptions = new RequestOptions();
        // Thumbnails are decoded at 150x150 px, center-cropped, and shown without a transition.
        requestOptions.dontAnimate().centerCrop().override(150, 150);
    }

    @Override
    public void bindData(Object data, int position) {
        // The cell side is (screen width minus 60dp) / 5. For example, with a 1080 px width and
        // dp2px(60) = 180 px, the side is (1080 - 180) / 5 = 180 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)((context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dp2px(60)) / 5F),
                (int)((context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dp2px(60)) / 5F));
            layoutParams.setMargins(DisplayUtil.dp2px(3), DisplayUtil.dp2px(6), DisplayUtil.dp2px(3), DisplayUtil.dp2px(6));
        textureImage.setLayoutParams(layoutParams);
        // The selection overlay gets the same params, so it sits exactly over the thumbnail.
        textureSelectImage.setLayoutParams(layoutParams);
        try {
            Glide.with(context)
                    .applyDefaultRequestOptions(requestOptions)
                    .load("file:///android_asset/" + data)
                    .into(textureImage);
        } catch (Exception e) {
        }

        textureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("123", "onClick:3 position = " + position);
                // Position 1 is the blur entry and passes 0 to the blur listener instead of
                // decoding an asset.
                if (position == 1) {
                    //blur
                    if (onBlurItemClickListener != null) {
                        onBlurItemClickListener.onBlurItemClick(0);
                    }
                } else {
                    if (onBitmapItemClickListener != null) {
                        // The analytics event carries the asset name as its parameter.
                        MobClickUtil.onEvent(context, "edit_click_sticker_tab_para", (String) data);
                        // The decode can return null, so the bitmap listener may receive a null
                        // bitmap along with the name.
                        Bitmap bitmap = loadBitmapFromAssets(context, (String) data);
                        onBitmapItemClickListener.onBitmapItemClick(bitmap, (String) data);
                    }
                }

                // This is recorded after either branch, even when no listener is set.
                currentPosition = position;
            }
        });

        Log.d("123", "bindViewHolder: currentPosition123 = " + currentPosition);
        Log.d("123", "bindViewHolder: currentPosition = " + currentPosition);
        Log.d("123", "bindViewHolder: position = " + position);
    }

    public void setOnBlurItemClickListener(BackgroundComplexRvAdapter.OnBlurItemClickListener listener) {
        this.onBlurItemClickListener = listener;
    }

    public void setOnBitmapItemClickListener(BackgroundComplexRvAdapter.OnBitmapItemClickListener listener) {
        this.onBitmapItemClickListener = listener;
    }

    /**
     * Opens the asset by name and decodes it at full size with default options. Any exception or
     * OutOfMemoryError makes it return null. If the decode itself returns null, the log line
     * throws, and the catch turns that into a null return as well.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String fileName) {
        AssetManager assetManager = context.getResources().getAssets();
        Bitmap image = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream in = assetManager.open(fileName);
            image = BitmapFactory.decodeStream(in, null, options);
            Log.d("123", "getImageFromAssetsFile:image.getByteCount();" + image.getByteCount());
            in.close();
        } catch (Exception  | OutOfMemoryError e) {

        }
        return image;
    }

    /**
     * Recycles each non-null bitmap and nulls its slot before clearing the shared list, so no
     * holder can use a recycled entry afterwards.
     */
    public void recycleBitmaps(){
        for (int i = 0; i < bitmaps.size(); i++) {
            if (bitmaps.get(i) != null) {
                bitmaps.get(i).recycle();
                bitmaps.set(i,null);
            }
        }

        bitmaps.clear();
    }
}
