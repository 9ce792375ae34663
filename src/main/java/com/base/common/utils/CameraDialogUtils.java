/*
 * Shows a rate prompt dialog and sends the user to the app's store listing when its button is
 * tapped. showMixPrimeRateDialog picks one of two layouts by package name. The rate button logs an
 * analytics event, stores in default SharedPreferences that it was tapped and when, then calls
 * gotoGooglePlay and dismisses the dialog. gotoGooglePlay tries the Play Store app, then the web
 * page, then a toast, relying on startActivity to report failure as false rather than throwing.
 */
package com.base.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.umeng.analytics.MobclickAgent;

public class CameraDialogUtils {
    public static int sClickerPrimeFeatureTimes = 0;

    /**
     * Set to true when the rate button is tapped and reset to false by the dismiss listener.
     */
    private static boolean sIsPrimeClickBtnToRate = false;

    /**
     * Default SharedPreferences keys; this class reads PRIME_OTHER_SHOW_RATE_DIALOG and writes the
     * two click keys.
     */
    public final static String PRIME_FIRST_SHOW_RATE_DIALOG = "prime_first_show_mix_rate_dialog";
    public final static String PRIME_OTHER_SHOW_RATE_DIALOG = "prime_other_show_mix_rate_dialog";
    public final static String PRIME_IS_CLICK_BTN_TO_RATE = "prime_is_click_btn_to_rate";
    public final static String PRIME_CLICK_BTN_TO_RATE_TIME = "prime_click_btn_to_rate_time";
    public final static String SHOW_PRIME_RATE_DIALOG_TIME = "prime_rate_dialog_time";
    public final static String PRIME_IS_NEED_TO_SHOW_RATE_DIALOG = "prime_is_need_to_show_rate_dialog";

    public static void gotoGooglePlay(Context context, String packageName) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // Needed when the context is not an Activity, since starting an activity from such a
        // context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // Restricting the intent to the Play Store package makes the start fail, and return false,
        // when that app cannot handle it.
        intent.setPackage("com.android.vending");
        if (!startActivity(context, intent)) {
            // Play Store app unavailable: fall back to the web store page
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // Clearing the package lets any browser handle the https URL.
            intent.setPackage(null);
            if (!startActivity(context, intent)) {
                try {
                    // Anchors the toast to the top activity's decor view; any exception while
                    // building it is ignored, so the method never throws here.
                    ToastDialogUtils.showToast(context, ActivityUtils.getTopActivity().getWindow().getDecorView(), context.getString(R.string.no_google_play_toast), ToastDialogUtils.Toast_LENGTH);
                } catch (Exception e) {
                }
            }
        }
    }

    public static void showMixPrimeRateDialog(final Context context) {
        View dialogView;
        if (JudgePackNameUtils.isNiceVideoEditorPackName(context.getPackageName())) {
            dialogView = View.inflate(context, R.layout.nice_dialog_mix_prime_rate, null);
        } else {
            dialogView = View.inflate(context, R.layout.dialog_mix_prime_rate, null);
        }

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // getIdentifier returns 0 when the platform has no such id, and the lookup then yields
        // null, hence the check.
        View titleDivider = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView detailTitle = (TextView) dialogView.findViewById(R.id.detail_title);
        TextView detailText = (TextView) dialogView.findViewById(R.id.detail_text);
        RelativeLayout goRate = (RelativeLayout) dialogView.findViewById(R.id.go_rate);
        try {
            // If a font asset cannot be loaded, the default typeface is kept.
            detailTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
            detailText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
        } catch (Exception e) {

        }

        goRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sIsPrimeClickBtnToRate = true;
                // A missing or false flag counts as the first showing and selects the first-time
                // event name.
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PRIME_OTHER_SHOW_RATE_DIALOG, false)) {
                    MobclickAgent.onEvent(context, "new_rating_free_prime_first_time_p", "go_rating");
                } else {
                    MobclickAgent.onEvent(context, "new_rating_free_prime_other_time_p", "go_rating");
                }
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PRIME_IS_CLICK_BTN_TO_RATE, true).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PRIME_CLICK_BTN_TO_RATE_TIME, System.currentTimeMillis()).apply();
                gotoGooglePlay(context, context.getPackageName());
                // Dismissing runs the dismiss listener, which clears the static click flag.
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (sIsPrimeClickBtnToRate) {
                    sIsPrimeClickBtnToRate = false;
                }
            }
        });

        try {
            // Any exception from showing or sizing is ignored, so a failed show leaves no dialog
            // and no error.
            dialog.show();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // Size is set after show(); 330dp becomes, for example, 990 px at density 3.
            layoutParams.width = Math.round(ConvertUtils.dp2px(330.0F));
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            // Back still cancels the dialog, but taps outside it do not.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {

        }
    }

    /**
     * Wraps Context.startActivity and turns any exception into false, so callers can try a
     * fallback intent.
     */
    private static boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
