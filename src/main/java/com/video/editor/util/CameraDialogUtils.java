/*
 * Shows a rating prompt dialog and sends the user to this app's store listing. showMixRateDialog
 * builds the dialog from a layout, restyles it, and wires its rate button to log an analytics
 * event, record the click and its time in default shared preferences, call openMarket, then
 * dismiss. openMarket first targets the Play Store app through a market URI and, only if that
 * launch fails, retries with the web listing URL for any handler. The static isRateClicked flag is
 * set by the button and cleared by the dismiss listener.
 */
package com.video.editor.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.umeng.analytics.MobclickAgent;
import com.video.editor.cool.R;

public class CameraDialogUtils {
    public static int dialogCount = 0;
    private static boolean isRateDialogShowing = false;
    private static boolean isRateClicked = false;


    public static void showMixRateDialog(final Context context) {
        final View dialogView = View.inflate(context, R.layout.dialog_mix_prime_rate, null);
        final Dialog alertDialog = new Dialog(context);
        alertDialog.setContentView(dialogView);
        Window dialogWindow = alertDialog.getWindow();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        //修改对话框顶部横线颜色
        final int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        final View divider = alertDialog.findViewById(divierId);
        if (null != divider) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView tvTitle = (TextView) dialogView.findViewById(com.video.editor.R.id.detail_title);
        TextView dialogText = (TextView) dialogView.findViewById(com.video.editor.R.id.detail_text);
        RelativeLayout btnRate = (RelativeLayout) dialogView.findViewById(com.video.editor.R.id.go_rate);
        // Font loading errors, such as a missing asset, are swallowed so the dialog still shows
        // with default typefaces.
        try {
            Typeface face_bold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            tvTitle.setTypeface(face_bold);
            Typeface face = Typeface.createFromAsset(context.getAssets(), "google_font/Roboto-Regular.ttf");
            dialogText.setTypeface(face);
        } catch (Exception e) {

        }

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRateClicked = true;
                // The preference defaults to false, so the click is logged as first time until
                // something stores true under that key; nothing in this file writes it.
                boolean isFirstTime = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_other_show_mix_rate_dialog", false);
                if (isFirstTime) {
                    MobclickAgent.onEvent(context, "new_rating_free_prime_first_time_p", "go_rating");
                } else {
                    MobclickAgent.onEvent(context, "new_rating_free_prime_other_time_p", "go_rating");
                }
                // The flag and timestamp are saved before leaving for the store, so they persist
                // even if the app is then closed.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_is_click_btn_to_rate", true).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prime_click_btn_to_rate_time", System.currentTimeMillis()).apply();
                openMarket(context, context.getPackageName());
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isRateClicked) {
                    isRateClicked = false;
                }
            }
        });
        //设置对话框的大小
        try {
            // Layout params are changed after show, once the window exists; width is fixed to 330
            // dp converted to pixels while height wraps content, and any exception from showing is
            // swallowed.
            alertDialog.show();
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            lp.width = Math.round(ConvertUtils.dp2px(330));
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            // Back press can cancel the dialog but taps outside it cannot.
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {

        }
    }


    /**
     * 打开浏览器(market)
     *
     * @param packageName 包名
     */
    public static void openMarket(Context context, String packageName) {
        //market
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an Activity, such as an application
        // context.
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        marketIntent.setData(Uri.parse("market://details?id=" + packageName));
        // Restricting the intent to the Play Store package makes the launch fail when that app is
        // absent, which triggers the web fallback.
        marketIntent.setPackage("com.android.vending");
        if (!tryStartActivity(context, marketIntent)) {
            // http_url
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // Clearing the package lets any app handling https links open the listing; if that
            // also fails nothing further happens.
            marketIntent.setPackage(null);
            tryStartActivity(context, marketIntent);
        }

    }

    /**
     * 尝试打开制定intent
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        // Returns whether the launch started; any exception, not only a missing activity, is
        // reported as false rather than thrown.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
