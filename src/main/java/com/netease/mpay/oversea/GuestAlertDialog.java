/*
 * Builds and shows a non-cancelable alert whose message ends in a clickable retry link, with a
 * countdown that confirms on its own when it runs out. Callers set the positive text, the positive
 * listener and the retry listener through the chained setters, then call show. A button click, the
 * retry link and dismissal each cancel the countdown, so the timer does not fire the positive
 * listener as well. When the timer runs out, it dismisses the dialog and calls the positive
 * listener itself. Button clicks and the timer are tracked as "confirm" and the link as "retry",
 * under one page name.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class GuestAlertDialog {
    private DialogInterface.OnClickListener positiveListener;
    private String positiveText;
    private DialogInterface.OnClickListener negativeListener;
    private String negativeText;
    private DialogInterface.OnClickListener retryListener;

    /**
     * Set in show and rewritten by every timer tick.
     */
    private TextView countdownText;
    /**
     * Holds the running timer so cancelCountdown can stop it; null before the first start and
     * after a cancel.
     */
    private CountDownTimer countDownTimer;

    public GuestAlertDialog() {
    }

    public GuestAlertDialog setPositiveButton(String positiveText, DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        this.positiveText = positiveText;
        return this;
    }

    public GuestAlertDialog setRetryListener(DialogInterface.OnClickListener retryListener) {
        this.retryListener = retryListener;
        return this;
    }

    /**
     * Does nothing for a missing or finishing activity or an empty message. The dialog is shown
     * before its content view is installed, so a failed show, such as a BadTokenException for a
     * window that is gone, returns before any view or timer is set up.
     */
    public void show(final Activity activity, String message) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(message)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The no-limits flag is added before showing and cleared once the window's layout is set
        // below.
        UiUtils.addNoLimitsFlag(dialog.getWindow());

        try {
            dialog.show();
            AnalyticsTracker.getInstance().trackPageSwitch(activity, "auto_guest_alert");
        } catch (WindowManager.BadTokenException e) {
            cancelCountdown();
            return;
        } catch (Exception e) {
            Logger3.logException(e);
            cancelCountdown();
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.netease_mpay_oversea__countdown_dialog, null, false);

        int width = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (SdkContext.getSettings().isPad()) {
            UiUtils.setRtlDirection(dialogView, 4);
        }
        dialog.setContentView(dialogView, params);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Clearing these flags lets the dialog window take focus and work with the input
            // method.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            UiUtils.setImmersiveLayout(window);
            UiUtils.clearNoLimitsFlag(window);
        }

        TextView tvMsg = (TextView) dialogView.findViewById(R.id.netease_mpay_oversea__alert_message);
        countdownText = (TextView) dialogView.findViewById(R.id.netease_mpay_oversea__countdown_message);

        // Shows a default of 5 seconds until the timer's ticks replace it.
        String defaultTip = activity.getString(R.string.netease_mpay_oversea__login_guest_countdown, "5");
        countdownText.setText(defaultTip);

        TextView btnPositive = (TextView) dialogView.findViewById(R.id.netease_mpay_oversea__positive_button);
        TextView btnNegative = (TextView) dialogView.findViewById(R.id.netease_mpay_oversea__negative_button);
        // the positive button is only bound when no negative button was bound
        boolean hasButton = bindButton(activity, dialog, btnNegative, negativeText, negativeListener)
                || bindButton(activity, dialog, btnPositive, positiveText, positiveListener);
        // Without a visible button, setup stops here: no retry link, dismiss listener or countdown
        // is attached.
        if (!hasButton) {
            return;
        }

        String retry = activity.getString(R.string.netease_mpay_oversea__login_retry);
        // The retry text appended here is the same string handed to TextHelper as the span target,
        // paired with the highlight color and the click span below.
        message = message + " " + retry;
        int clickableColor = activity.getResources().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
        try {
            ClickableLinkSpan clickableSpan = new ClickableLinkSpan() {
                @Override
                public void onSpanClick(View widget) {
                    // Cancels before dismissing so the timer can't also fire the positive
                    // listener; the retry listener gets which = 0.
                    cancelCountdown();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (retryListener != null) {
                        retryListener.onClick(dialog, 0);
                    }
                    AnalyticsTracker.getInstance().trackButtonClick(activity, "auto_guest_alert", "retry");
                }
            };
            SpannableString spannable = TextHelper.colorizeClickableSpans(message, new int[]{clickableColor},
                    new String[]{retry},
                    new ClickableSpan[]{clickableSpan});

            // LinkMovementMethod is what lets a click on the span reach onSpanClick; a transparent
            // highlight hides the press color.
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
            tvMsg.setHighlightColor(Color.TRANSPARENT);
            tvMsg.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
            tvMsg.setText(message);
        }

        // Dismissal from any path stops the timer, so a dismissed dialog doesn't later trigger the
        // positive listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelCountdown();
            }
        });

        startCountdown(activity, dialog);
    }

    /**
     * Returns false and binds nothing for a null view; a missing listener or empty text also hides
     * the view. Otherwise the view shows the text and gets a debounced click that cancels the
     * countdown, dismisses, then calls the listener with which = 0.
     */
    private synchronized boolean bindButton(final Activity activity, final DialogInterface dialog, TextView button, String text, final DialogInterface.OnClickListener listener) {
        if (button == null) {
            return false;
        }
        if (listener == null || TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return false;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new UiUtils.DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                cancelCountdown();
                if (dialog != null) {
                    dialog.dismiss();
                }
                listener.onClick(dialog, 0);
                AnalyticsTracker.getInstance().trackButtonClick(activity, "auto_guest_alert", "confirm");
            }
        });
        return true;
    }

    private void startCountdown(final Activity activity, final AlertDialog dialog) {
        // The policy level is used as the countdown length in seconds, and zero or negative falls
        // back to 5; e.g. 3 gives a 3000 ms timer ticking every 1000 ms.
        int seconds = SdkContext.getPolicy().getPolicyLevel();
        if (seconds <= 0) {
            seconds = 5;
        }
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 4999 ms left shows as 4.
                int sec = (int) (millisUntilFinished / 1000);
                String tip = activity.getString(R.string.netease_mpay_oversea__login_guest_countdown, sec + "");
                countdownText.setText(tip);
            }

            @Override
            public void onFinish() {
                Logger3.logDebug("CountDown: finish");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, 0);
                }
                AnalyticsTracker.getInstance().trackButtonClick(activity, "auto_guest_alert", "confirm");
            }
        }.start();
    }


    /**
     * Synchronized with bindButton on this instance; nulling the field makes repeated calls
     * harmless.
     */
    private synchronized void cancelCountdown() {
        Logger3.logDebug("CountDown: cancel");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
