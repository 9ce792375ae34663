/*
 * Builds an AlertDialog whose body is an ImageView showing the given bitmap. It has a button that
 * opens PrimeActivity from the calling activity and a cancel button that only closes the dialog.
 * Nothing is returned, and the dialog is not kept.
 */
package com.base.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.base.common.R;
import com.video.editor.view.PrimeActivity;

/**
 * The prime offer for a paid tool: the work so far, with a way to the prime screen.
 */
public class RewardAdUtils {
    public static void showPrimeDialog(final Activity activity, Bitmap bitmap) {
        ImageView preview = new ImageView(activity);
        // Lets the view keep the bitmap's aspect ratio when the dialog sizes it.
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(bitmap);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.prime_title)
                .setView(preview)
                .setPositiveButton(R.string.main_prime, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Started from the activity passed in; the dialog closes on the click, as
                        // it does for any positive button.
                        activity.startActivity(new Intent(activity, PrimeActivity.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
