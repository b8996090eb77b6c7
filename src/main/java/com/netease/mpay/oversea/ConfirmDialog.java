/*
 * Shows a confirmation dialog with a login type's icon, a type label, a message and two buttons.
 * The dialog is shown first, then its content view and window are set, and each button calls its
 * listener before dismissing the dialog.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.ChannelItem;

public class ConfirmDialog {

    public static void showConfirmDialog(final Activity activity, final LoginType type, final String typeText, final String internalText, final String positiveText, final DialogInterface.OnClickListener positiveListener, final String negativeText, final DialogInterface.OnClickListener negativeListener) {

        // With no usable activity or type, the negative listener is called at once with a null
        // dialog, so the caller still gets an outcome.
        if (activity == null || activity.isFinishing() || type == null) {
            if (negativeListener != null) {
                negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        UiUtils.addNoLimitsFlag(dialog.getWindow());
        // Showing can fail on a dead window token; in that case nothing is displayed and neither
        // listener is called.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Exception e) {
            Logger3.logException(e);
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View content = inflater.inflate(R.layout.netease_mpay_oversea__delete_warning_dialog, null, false);
        int width = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Arabic settings switch the content to right-to-left before it is attached.
        if (SdkContext.getSettings().isArabic()) {
            UiUtils.setRtlDirection(content, 4);
        }
        dialog.setContentView(content, params);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(Gravity.CENTER);
            UiUtils.setImmersiveLayout(w);
            // The no-limits flag added before show is cleared once the layout is in place.
            UiUtils.clearNoLimitsFlag(w);
        }

        TextView messageTextView = content.findViewById(R.id.netease_mpay_oversea__alert_message);
        // An empty message falls back to the type's enum constant name.
        messageTextView.setText(TextUtils.isEmpty(internalText) ? type.name() : internalText);
        ImageView typeIcon = content.findViewById(R.id.netease_mpay_oversea__login_type);
        TextView typeTextView = content.findViewById(R.id.netease_mpay_oversea__login_type_text);
        ChannelItem.ChannelDisplay icon = ChannelItem.createIconInfo(activity, type, false);
        // If the label or icon cannot be set, the last-type view is hidden but keeps its space,
        // and the dialog still shows.
        try {
            typeTextView.setText(typeText);
            typeIcon.setImageDrawable(icon.getIcon());
        } catch (Exception e) {
            content.findViewById(R.id.netease_mpay_oversea__last_type).setVisibility(View.INVISIBLE);
        }

        TextView positiveButton = content.findViewById(R.id.netease_mpay_oversea__positive_button);
        UiUtils.setPressBackground(positiveButton.getBackground(), positiveButton);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Null listeners are allowed; the dialog is dismissed either way.
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });

        TextView negativeButton = content.findViewById(R.id.netease_mpay_oversea__negative_button);
        UiUtils.setPressBackground(negativeButton.getBackground(), negativeButton);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        });
    }

}
