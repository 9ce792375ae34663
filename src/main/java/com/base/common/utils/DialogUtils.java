/*
 * Shows a rating dialog with an animated demo: a hand icon moves, stars light up one by one and a
 * star image scales, looping through a self-reposting Handler runnable while the dialog is up. The
 * public static fields record the outcome for other code: the dismissal time, a zeroed dismiss
 * count, and flags for a tapped rate button and for a dismissal. The rate button goes through
 * openStoreForRating, which tries the store app, then the store web page, then a toast.
 */
package com.base.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.R;
import com.base.common.toast.ToastCompat;

public class DialogUtils {
    public static long lastDismissTime = 0;
    public static long lastPromptTime = 0;
    public static int dismissCount = 0;
    public static boolean rateTapped = false;
    public static boolean rateDismissed = false;

    public static void showRateDialog(final Context context) {
        String pkgName = context.getPackageName();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The context must be an Activity; any other Context makes this cast throw a
        // ClassCastException.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();

        /// 渲染自定义打分Dialog UI布局
        View mView = inflater.inflate(R.layout.rate_dialog_layout, null);

        final LinearLayout rateStarLayout = (LinearLayout) mView.findViewById(R.id.rate_star_layout);
        final ImageView rateStar = (ImageView) mView.findViewById(R.id.rate_star);
        final ImageView rateHand = (ImageView) mView.findViewById(R.id.rate_hand);
        TextView textMsg = (TextView) mView.findViewById(R.id.text_msg);
        // This is the number of star views in the row, and it sets the length of one animation
        // cycle.
        final int childCount = rateStarLayout.getChildCount();

        // Only two specific package names get a replacement message; any other app keeps the
        // layout's own text.
        if (pkgName.equals("com.nice.photo.editor")) {
            textMsg.setText(context.getResources().getString(R.string.rate_dialog_msg_text));
        } else if (pkgName.equals("com.photo.collage.photo.grid")) {
            textMsg.setText(context.getResources().getString(R.string.s_photo_collagerate_dialog_msg_text));
        }

        final Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_small);
        final Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_big);
        // With fill-after, anim2 and anim3 leave the star at their final scale when they end;
        // anim1 on the hand has no such setting.
        anim2.setFillEnabled(true);
        anim2.setFillAfter(true);
        final Animation anim3 = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_big_nodelay);
        anim3.setFillEnabled(true);
        anim3.setFillAfter(true);

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            // The same Runnable instance is reposted each time, so step carries over from one run
            // to the next.
            int step = -1;

            @Override
            public void run() {
                int delay = 200;
                // Worked cycle with five stars: step -1 scales the star (200 ms), steps 0 to 4
                // light one star each (100 ms), step 4 also runs anim3, step 5 pauses 1000 ms,
                // then step wraps to -3, which clears every star (600 ms), and -2 animates the
                // hand (200 ms). The first run starts at -1, so the hand animation is skipped only
                // on the first cycle.
                if (step == -3) {// 初始化
                    for (int i = 0; i < childCount; i++) {
                        rateStarLayout.getChildAt(i).setSelected(false);
                    }
                    delay = 600;
                } else if (step == -2){
                    rateHand.startAnimation(anim1);
                } else if (step == -1) {
                    rateStar.startAnimation(anim2);
                } else if (step == childCount) {// 滑动到最后一个位置，停顿一下
                    delay = 1000;
                } else {
                    rateStarLayout.getChildAt(step).setSelected(true); // 设置星星选中
                    // Index 4 is the fifth star, so with fewer than five stars this zoom never
                    // runs.
                    if (step == 4) {// 设置缩放动画
                        rateStar.startAnimation(anim3);
                    }
                    delay = 100;
                }
                step++;
                if (step > childCount) {// 如果动画以及完成，恢复初始位置
                    step = -3;
                }
                // The runnable reposts itself indefinitely. Only removeCallbacks in the dismiss
                // listener, or after a failed show, stops it.
                handler.postDelayed(this, delay);
            }
        };

        /// 创建 AlertDialog
        builder.setView(mView);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(null);

        // Runs for every dismissal, including the one after the rate button. This stops the
        // animation loop and leaves rateDismissed true even when rateTapped is also true.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
                lastDismissTime = System.currentTimeMillis();
                dismissCount = 0;
                rateDismissed = true;
                dialog.dismiss();
            }
        });

        View rateButton = mView.findViewById(R.id.rate);
        View rateLaterButton = mView.findViewById(R.id.rate_later);

        // Either button may be absent from the layout, so each listener is attached only when the
        // view exists.
        if (rateButton != null) {
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store is opened first, and rateTapped is set before dismiss() triggers
                    // the dismiss listener.
                    openStoreForRating(context, context.getPackageName());
                    rateTapped = true;
                    dialog.dismiss();
                }
            });
        }

        if (rateLaterButton != null) {
            rateLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastDismissTime = System.currentTimeMillis();
                    dismissCount = 0;
                    rateDismissed = true;
                    dialog.dismiss();
                }
            });
        }


        handler.post(runnable);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            handler.removeCallbacks(runnable);
        }

        // On tablets, the dialog window width is set to the rate image's layout width, so the
        // dialog matches the image.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            ImageView rateImage= (ImageView) mView.findViewById(R.id.rate_image);
            ViewGroup.LayoutParams rateImageLayParams = rateImage.getLayoutParams();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = rateImageLayParams.width;
            dialog.getWindow().setAttributes(layoutParams);
        }

    }

    /**
     *  启动Activity给当前应用打分 (GooglePlay)
     */
    public static void openStoreForRating(Context context, String appPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        intent.setPackage("com.android.vending"); // 限定在Google Play Store完成
        if (!tryStartActivity(context, intent)) {
            // Falls back to the https store page with no target package, so any app that handles
            // web links may open it.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            intent.setPackage(null);
            // If neither intent can start, a toast is shown, and any failure of the toast itself
            // is printed and ignored.
            if (!tryStartActivity(context, intent)) {
                try{
                    ToastCompat.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false only for ActivityNotFoundException; any other exception from startActivity
     * propagates to the caller.
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
