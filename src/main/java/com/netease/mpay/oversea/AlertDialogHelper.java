/*
 * Shows a non-cancelable, centered dialog with a message, one tappable login-channel entry and a
 * close button. The entry's title, text color and icon come from a ChannelItem.ChannelDisplay.
 * setEvents stores an optional analytics category and two event names, and the click handlers read
 * them. If there is no activity, the activity is finishing, or there is no display, show skips the
 * dialog and reports a negative result to cancelListener. Tapping the entry calls confirmListener
 * with BUTTON_POSITIVE and tapping close calls cancelListener with BUTTON_NEGATIVE. Each click
 * then tracks its event and dismisses the dialog.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.ChannelItem;

public class AlertDialogHelper {
    private String eventCategory;
    private String confirmEvent;
    private String cancelEvent;
    /**
     * Returns this so the call can be chained before show. The fields are read when a button is
     * clicked, not when show runs. A null or empty category turns tracking off for both buttons.
     */
    public AlertDialogHelper setEvents(String category, String confirmEvent, String cancelEvent) {
        this.eventCategory = category;
        this.confirmEvent = confirmEvent;
        this.cancelEvent = cancelEvent;
        return this;
    }

    public void show(final Activity activity, String message, LoginType accountType, ChannelItem.ChannelDisplay display, final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnClickListener cancelListener) {
        if (null == activity || activity.isFinishing() ||  null == display) {
            // On this early exit the listener receives a null DialogInterface, so cancel listeners
            // must handle a null dialog argument.
            if (null != cancelListener) {
                cancelListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // No OnCancelListener is set, so a back press that cancelled the dialog would close it
        // without either listener running; making it non-cancelable prevents that.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        // The no-limits flag is added before show and cleared again on the window below, once the
        // layout has been applied.
        UiUtils.addNoLimitsFlag(dialog.getWindow());
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Exception e) {
            Logger3.logException(e);
            return;
        }

        // The guide layout is inflated only after show succeeds and then replaces the dialog's
        // content.
        final View v = activity.getLayoutInflater().inflate(R.layout.netease_mpay_oversea__guide_dialog, null, false);

        int width = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_with_colse_width);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (SdkContext.getSettings().isRtlOrForced()) {
            UiUtils.setRtlDirection(v, 4);
        }

        dialog.setContentView(v, params);

        Window w = dialog.getWindow();
        if (w != null) {
            // A transparent window background lets the inflated layout define the visible shape.
            // The width comes from the dimension resource and the height wraps the content.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(Gravity.CENTER);
            UiUtils.setImmersiveLayout(w);
            UiUtils.clearNoLimitsFlag(w);
        }

        TextView tv = v.findViewById(R.id.netease_mpay_oversea__alert_message);
        tv.setText(message);

        final View typeView = v.findViewById(R.id.netease_mpay_oversea__type);
        ImageView iconView = (ImageView) v.findViewById(R.id.netease_mpay_oversea__icon);
        TextView title = (TextView) v.findViewById(R.id.netease_mpay_oversea__title);
        // Any exception while filling the entry makes it INVISIBLE, which keeps its space but
        // hides it. If the failure happens before setOnClickListener, the entry has no confirm
        // handler.
        try {
            title.setText(display.getTitle());
            TextHelper.fitTextToChannelSize(activity, display.getTitle(), title);
            title.setTextColor(display.getTextColor());
            // Clears any previous background so that setButtonBackground, which chooses by
            // accountType, starts from none.
            iconView.setBackgroundResource(0);
            UiUtils.setButtonBackground(accountType, display.getIcon(), iconView);
            typeView.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View view) {
                    // The listener runs before tracking and dismiss, so the dialog it receives is
                    // still showing.
                    if (null != confirmListener) {
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    if(!TextUtils.isEmpty(eventCategory)) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity, eventCategory, confirmEvent);
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            typeView.setVisibility(View.INVISIBLE);
        }

        View closeBtn = v.findViewById(R.id.netease_mpay_oversea__close_button);

        // Mirrors the confirm handler: cancel listener first, then the cancelEvent analytics, then
        // dismiss.
        closeBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                if (null != cancelListener) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                if(!TextUtils.isEmpty(eventCategory)) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, eventCategory, cancelEvent);
                }
                dialog.dismiss();
            }
        });

    }
}
