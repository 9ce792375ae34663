/*
 * Shows an in-app rating dialog whose star view reports either a low rating or a five-star rating.
 * Either report fades the stars out and swaps a follow-up layout into the same dialog, offering
 * email feedback or a store rating beside a "never" option. Every close path logs an analytics
 * event and clears the static rateClicked flag, which the back-key and cancel handlers read before
 * logging a cancel event. The show time is saved through RateStarConfigs on each call.
 */
package com.base.common.UI.RateStar;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.common.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Description 应用内打分工具类
 */

public class RateStarViewHelper {
    /**
     * Read by the back-key and cancel handlers: while false, closing the dialog logs a cancel
     * event. This class only ever clears it.
     */
    public static boolean rateClicked = false;

    /**
     * Called on each close path so the next dialog starts with the flag false.
     */
    private static void resetRateClicked() {
        rateClicked = false;
    }

    /**
     * 弹出打分对话框
     *
     * @param context 上下文
     */
    public static void showRateDialog(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View rateStarView = inflater.inflate(R.layout.layout_dialog_rate_star, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(rateStarView).create();
        // The back key or cancel() can close the dialog; a tap outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout draw its own frame instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RateStarView rateStarViewImpl = (RateStarView) rateStarView.findViewById(R.id.rate_star_view);
        // Both callbacks reuse the captured dialog and replace its content rather than open a
        // second dialog.
        rateStarViewImpl.setOnRateStarListener(new RateStarView.OnRateStarListener() {
            @Override
            public void onLowStarRate() {
                // Both branches inflate the same follow-up layout and differ only in their texts,
                // the confirm action, and the analytics event name and label.
                final View afterRateView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_after_rate_star, null);
                final TextView titleTextView = (TextView) afterRateView.findViewById(R.id.title);
                TextView neverTextView = (TextView) afterRateView.findViewById(R.id.never);
                Button confirmButton = (Button) afterRateView.findViewById(R.id.entra);
                titleTextView.setText(R.string.rate_dialog_tilte_feedback);
                confirmButton.setText(R.string.rate_dialog_send_email);
                neverTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        resetRateClicked();
                        MobclickAgent.onEvent(context, "rate_click_feedback_para", "never");
                    }
                });
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Feedback is handed to RateUtil before closing, and this path does not
                        // mark the app as rated.
                        RateUtil.sendFeedback(context);
                        dialog.dismiss();
                        resetRateClicked();
                        MobclickAgent.onEvent(context, "rate_click_feedback_para", "feedback");
                    }
                });
                // The 200 ms fade-out runs first, and the content swap waits for onAnimationEnd,
                // so the stars are already invisible when they are replaced.
                rateStarView.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        dialog.setContentView(afterRateView);
                        // Requests alpha 0 with no duration, then a 200 ms animation to full
                        // opacity, so the new layout fades in instead of appearing at once.
                        afterRateView.animate().alpha(0).setDuration(0).start();
                        afterRateView.animate().alpha(1).setDuration(200).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).start();
            }

            @Override
            public void onFiveStarRate() {
                final View afterRateView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_after_rate_star, null);
                final TextView titleTextView = (TextView) afterRateView.findViewById(R.id.title);
                TextView neverTextView = (TextView) afterRateView.findViewById(R.id.never);
                Button confirmButton = (Button) afterRateView.findViewById(R.id.entra);
                titleTextView.setText(R.string.rate_dialog_tilte_5_star);
                confirmButton.setText(R.string.rate_dialog_5_star);
                neverTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        resetRateClicked();
                        MobclickAgent.onEvent(context, "rate_click_gp_para", "never");
                    }
                });
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RateUtil.openPlayStore(context, context.getPackageName());//打开GooglePlay给APP打分
                        dialog.dismiss();
                        resetRateClicked();
                        // Only the five-star confirm records the app as rated; "never" and the
                        // feedback path leave that state untouched.
                        RateStarConfigs.setRated(context);
                        MobclickAgent.onEvent(context, "rate_click_gp_para", "gp");
                    }
                });
                rateStarView.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        dialog.setContentView(afterRateView);
                        afterRateView.animate().alpha(0).setDuration(0).start();
                        afterRateView.animate().alpha(1).setDuration(200).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).start();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Handles only a back-key event with a repeat count of 0, so holding the key does
                // not run this again; other keys return false and keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    if (!rateClicked) {
                        MobclickAgent.onEvent(context, "popup_click_cancle");
                    }
                    // Dismissing instead of cancelling, and consuming the key by returning true,
                    // keeps the cancel listener below from logging the same close a second time.
                    dialogInterface.dismiss();
                    resetRateClicked();
                    return true;
                }
                return false;
            }
        });

        // Catches cancels that bypass the key listener, such as a direct cancel() call on the
        // dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (!rateClicked) {
                    MobclickAgent.onEvent(context, "popup_click_cancle");
                }
                resetRateClicked();
            }
        });

        // Exceptions from show() are printed and swallowed, and the caller is not told.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits after the try block, so the show time is saved even if show() threw.
        RateStarConfigs.saveShowTime(context, System.currentTimeMillis());
    }

}
