/*
 * Shows a modal dialog that confirms the creation of a new guest account, optionally showing the
 * current account's icon and name above two buttons. All of the work is in showGuestDialog: it
 * shows the AlertDialog first, then sets the custom layout as its content and restyles the window,
 * so the views are filled in after show(). Each button runs its listener, if there is one, and
 * then dismisses the dialog. A back-key cancel, when cancelling is allowed, reaches the negative
 * listener as a BUTTON_NEGATIVE click.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * 创建新游客账号
 */

public class GuestConfirmDialog {
    private Activity activity;
    private LoginType account;
    /**
     * When empty, this is replaced by the channel title on the first show, so later calls on the
     * same instance reuse that title.
     */
    private String defaultName;

    public GuestConfirmDialog(Activity activity, LoginType account, String defaultName) {
        this.activity = activity;
        this.account = account;
        this.defaultName = defaultName;
    }

    /**
     * A null label hides that button; listeners may be null, and the buttons then only dismiss the
     * dialog.
     */
    public void showGuestDialog(String positiveStr, final DialogInterface.OnClickListener positiveListener,
                                String negativeStr, final DialogInterface.OnClickListener negativeListener,
                                String title, boolean canCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(canCancel);
        if (canCancel) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
        }
        final AlertDialog dialog = builder.create();
        // Touches outside the dialog never close it, even when canCancel is true, so only the back
        // key can cancel it.
        dialog.setCanceledOnTouchOutside(false);
        // The no-limits flag is set before show and cleared on the window afterwards, following
        // the immersive layout call.
        UiUtils.addNoLimitsFlag(dialog.getWindow());
        // If show fails, for example with BadTokenException when the window token is not valid,
        // the method returns with nothing shown and no listener called.
        try{
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Exception e) {
            Logger3.logException(e);
            return;
        }

        View dialogView = activity.getLayoutInflater().inflate(R.layout.netease_mpay_oversea__login_new_guest_dialog, null, false);
        int dialogWidth = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With the safe-area setting on, the layout direction is adjusted through UiUtils before
        // the view is attached.
        if(SdkContext.getSettings().isSafeAreaEnabled()){
            UiUtils.setRtlDirection(dialogView, 4);
        }
        dialog.setContentView(dialogView, lp);

        Window win = dialog.getWindow();
        if (win != null) {
            // A transparent window background lets the layout draw its own; the width is fixed to
            // the dimension resource and the height wraps the content.
            win.setBackgroundDrawable(new ColorDrawable(0));
            win.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            win.setGravity(Gravity.CENTER);
            UiUtils.setImmersiveLayout(win);
            UiUtils.clearNoLimitsFlag(win);
        }

        TextView message = dialogView.findViewById(R.id.netease_mpay_oversea__alert_message);
        message.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__create_new_guest_tips));
        TextView attention = dialogView.findViewById(R.id.netease_mpay_oversea__alert_attention);
        attention.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__create_new_guest_confirm));

        if (account != null) {
            dialogView.findViewById(R.id.netease_mpay_oversea__current_user).setVisibility(View.VISIBLE);
            ImageView userIcon = dialogView.findViewById(R.id.netease_mpay_oversea__login_type);
            TextView userName = dialogView.findViewById(R.id.netease_mpay_oversea__nickname);
            ChannelItem.ChannelDisplay iconInfo = ChannelItem.createIconInfo(activity, account, false);
            // An empty or null name falls back to the channel's display title.
            if (TextUtils.isEmpty(defaultName)) {
                defaultName = iconInfo.getTitle();
            }
            userName.setText(defaultName);
            // If the icon cannot be set, the whole current-user row is hidden instead of showing a
            // name with no icon.
            try {
                userIcon.setImageDrawable(iconInfo.getIcon());
            } catch (Exception e) {
                dialogView.findViewById(R.id.netease_mpay_oversea__current_user).setVisibility(View.GONE);
            }
        } else {
            dialogView.findViewById(R.id.netease_mpay_oversea__current_user).setVisibility(View.GONE);
        }

        TextView positive_btn = (TextView) dialogView.findViewById(R.id.netease_mpay_oversea__positive_button);
        UiUtils.setPressBackground(positive_btn.getBackground(), positive_btn);
        if (positiveStr != null) {
            positive_btn.setText(positiveStr);
            positive_btn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    // The listener runs before dismiss and receives this dialog as its
                    // DialogInterface.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            positive_btn.setVisibility(View.VISIBLE);
        } else {
            positive_btn.setVisibility(View.GONE);
        }

        TextView negative_btn = (TextView) dialogView.findViewById(R.id.netease_mpay_oversea__negative_button);
        UiUtils.setPressBackground(negative_btn.getBackground(), negative_btn);
        if (negativeStr != null) {
            negative_btn.setText(negativeStr);
            negative_btn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
            negative_btn.setVisibility(View.VISIBLE);
        } else {
            negative_btn.setVisibility(View.GONE);
        }
    }
}
