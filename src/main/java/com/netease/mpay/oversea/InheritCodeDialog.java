/*
 * Shows a modal dialog with a guest transfer code, a copy button and a continue button. The code
 * must be non-empty and the activity alive, or nothing happens. The dialog is shown first and its
 * layout is set afterward, so a failed show returns before any view is built. If the app has
 * storage permission and the user is not minor-limited, an image of the code is also rendered and
 * saved to the camera directory, and the message warns about the album save. The only way out is
 * the continue button, which calls the listener and then dismisses the dialog.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class InheritCodeDialog {

    public void show(final Activity activity, final String inheritCode, final LoginUser user, final DialogInterface.OnClickListener listener) {
        // These guards make the call a no-op for a missing or finishing activity or an empty code.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(inheritCode)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Turning off cancel and outside-touch dismissal means the back key and taps outside the
        // dialog do not close it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The no-limits flag is set before showing and cleared below once the layout and immersive
        // mode are applied.
        UiUtils.addNoLimitsFlag(dialog.getWindow());
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ble) {
            return;
        } catch (Exception ex) {
            Logger3.logException(ex);
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.netease_mpay_oversea__inherit_code_dialog, null, false);

        int width = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (SdkContext.getSettings().isRtlOrForced()) {
            UiUtils.setRtlDirection(layout, 4);
        }

        dialog.setContentView(layout, layoutParams);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window uses the same fixed width as the layout params, and its height wraps the
            // content.
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            // Clearing these flags lets the dialog window take focus and input method interaction.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            UiUtils.setImmersiveLayout(window);
            UiUtils.clearNoLimitsFlag(window);
        }

        final int margin = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__margin_80);

        TextView message = layout.findViewById(R.id.netease_mpay_oversea__alert_message);
        final TextView inheritCode2 = layout.findViewById(R.id.netease_mpay_oversea__guest_inherit_code);
        final TextView positiveButton = layout.findViewById(R.id.netease_mpay_oversea__positive_button);

        final TextView copyButton = layout.findViewById(R.id.netease_mpay_oversea__guest_inherit_copy);
        copyButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_code_copy));

        message.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_switch_tips));

        // The file name is the app name, an underscore, the current timestamp and ".png". The
        // image shows the code, the username and a suffix formatted with the app name.
        if (CommonUtils.hasStoragePermission((Context) activity) && !user.isMinorLimited()) {
            message.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_code_album_warning));

            String app = SdkContext.getInstance().getHelper().getAppName();

            String fileName = app + "_" + CommonUtils.getCurrentTimestamp() + ".png";
            String saveDir = MediaSaver.getCameraDir();

            String suffix = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__login_inherit_suffix, app);

            new ImageUploadTask(fileName, saveDir, new TransferImageRenderer(inheritCode,
                    user.username, suffix)).execute();
        } else {
            // Without permission, or for a minor-limited user, no image is saved and a plain
            // warning is shown.
            message.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_code_warning));
        }

        inheritCode2.setText(inheritCode);

        copyButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                String message = ClipboardUtils.copyToClipboard(activity, inheritCode)
                        ? ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_copy_success)
                        : ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_copy_failed);

                // The toast says whether the copy worked and sits margin pixels above the center.
                showToast(message, activity, margin);
            }
        });

        UiUtils.setPressBackground(positiveButton.getBackground(), positiveButton);
        positiveButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_continue));

        positiveButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                if (listener != null) {
                    // The listener runs before dismissal and gets this dialog as the
                    // BUTTON_POSITIVE click. With a null listener, the button only closes the
                    // dialog.
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * Synchronized, so concurrent calls build their custom toasts one at a time. Empty text shows
     * nothing, and any exception while building or showing is ignored.
     */
    private synchronized void showToast(String text, Activity activity, int margin) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            Resources res = activity.getResources();
            if (res == null) {
                return;
            }

            Toast toastView = new Toast(activity);

            LayoutInflater inflater = activity.getLayoutInflater();

            View view = inflater.inflate(R.layout.netease_mpay_oversea__toast, null, false);

            TextView toastText = view.findViewById(R.id.netease_mpay_oversea__toast_text);
            toastText.setText(text);

            // The negative y offset moves the toast up from the center by the margin.
            toastView.setGravity(Gravity.CENTER, 0, -margin);
            toastView.setDuration(Toast.LENGTH_SHORT);
            toastView.setView(view);
            toastView.show();
        } catch (Exception e) {}
    }
}
