/*
 * Shows a modal dialog asking the player to set a password, and reports the confirm, skip and
 * close actions through InheritPwdListener. The dialog does not dismiss itself on confirm.
 * Instead, the caller passes an InheritPwdDialogController in through setController before show,
 * and later calls its onSuccess to close the dialog or showError to put a message into the notice
 * text. show binds the dialog and notice view to the controller, and the back-key cancel, close
 * button and skip paths clear those references through reset. Confirm is enabled only while the
 * input holds 6 to 16 characters.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

public class InheritPwdDialog {

    /**
     * Must be called before show, because show and its listeners use the controller without a null
     * check.
     */
    public InheritPwdDialog setController(InheritPwdDialogController controller) {
        this.controller = controller;
        return this;
    }

    private InheritPwdDialogController controller;

    public interface InheritPwdListener {
        void onCancel();
        void onConfirm(String pwd);
        void onSkip();
    }

    /**
     * Lets code outside the dialog react to a confirmed password. It holds the live dialog and
     * notice view set by show and drops them on reset.
     */
    public static class InheritPwdDialogController implements DialogCallback {
        private TextView messageView;

        private Dialog dialog;

        public static InheritPwdDialogController create() {
            return new InheritPwdDialogController();
        }

        /**
         * After reset, onSuccess and showError do nothing because both fields are null.
         */
        void reset() {
            messageView = null;

            dialog = null;
        }

        @Override
        public void onSuccess() {
            // Dismisses only a dialog still on screen, so a call that arrives after the user has
            // closed it does nothing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void showError(final String message) {
            // Reuses the notice view, so the error replaces the warning text set in show.
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        }

        InheritPwdDialogController setDialog(Dialog dialog) {
            this.dialog = dialog;
            return this;
        }
    }

    public interface DialogCallback {
        void onSuccess();

        void showError(final String message);
    }

    public void show(final Activity activity, final InheritPwdListener listener) {
        // Returns without showing anything, and without calling the listener, when the activity is
        // null or finishing.
        if (null == activity || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        // Fires on a back-key cancel. dismiss() calls made by the buttons below do not trigger it,
        // which is why those buttons call the listener and reset themselves.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
                controller.reset();
            }
        });
        // Touching outside does not cancel the dialog, although the back key can.
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        UiUtils.addNoLimitsFlag(window);
        // The dialog is shown before its content is set. If show fails, nothing is inflated, the
        // controller stays unbound and no listener method runs.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException te) {
            // the activity rejects to draw.
            return;
        } catch (Exception e) {
            Logger3.logException(e);
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.netease_mpay_oversea__inherit_pwd_dialog, null, false);
        Resources resources = activity.getResources();
        int width = resources.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_with_colse_width);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (SdkContext.getSettings().isRtlOrForced()) {
            UiUtils.setRtlDirection(dialogView, 4);
        }
        // Replaces the default alert content with the custom layout, at a fixed width from
        // resources and a wrapped height.
        dialog.setContentView(dialogView, lp);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Clearing these flags lets the EditText take focus and receive keyboard input. The
            // soft input mode keeps the keyboard hidden on open and pans the window instead of
            // resizing it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Applied only on API level 29 and below.
            if (Build.VERSION.SDK_INT <= 29) {
                UiUtils.setTransparentStatusBar(window);
            }
            // The flag added before show is removed once the window layout is set.
            UiUtils.clearNoLimitsFlag(window);
        }
        controller.setDialog(dialog);

        TextView message = (TextView) dialogView.findViewById(R.id.netease_mpay_oversea__alert_message);
        TextView notice = (TextView) dialogView.findViewById(R.id.netease_mpay_oversea__alert_notice);
        // This binding is what makes showError visible in this dialog.
        controller.messageView = notice;
        View closeButton = dialogView.findViewById(R.id.netease_mpay_oversea__close_button);
        TextView btnPositive = (TextView) dialogView.findViewById(R.id.netease_mpay_oversea__positive_button);
        TextView btnNegative = (TextView) dialogView.findViewById(R.id.netease_mpay_oversea__negative_button);
        final EditText inputView = (EditText) dialogView.findViewById(R.id.netease_mpay_oversea__alert_input);
        final ToggleButton toggle = (ToggleButton) dialogView.findViewById(R.id.netease_mpay_oversea__clear_pwd);
        final TextView delButton = dialogView.findViewById(R.id.netease_mpay_oversea__delete_pwd);

        UiUtils.setPressBackground(btnPositive.getBackground(), btnPositive);
        UiUtils.setPressBackground(btnNegative.getBackground(), btnNegative);

        message.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_switch_tips));
        notice.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_pwd_warning));

        inputView.setSingleLine(true);
        inputView.setHint(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_inherit_pwd_hint));
        try {
            inputView.setTypeface(message.getTypeface());
        } catch (Throwable t) { /* ignore */ }

        btnPositive.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure));
        // Starts disabled; the text watcher below enables it.
        btnPositive.setEnabled(false);

        btnNegative.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_skip));

        delButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                if (inputView != null) {
                    // Clearing the text triggers the watcher, which hides this button and disables
                    // confirm.
                    inputView.setText("");
                }
            }
        });

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                compoundButton.setChecked(b);
                // Checked shows the password as plain text; unchecked masks it again.
                if (b) {
                    inputView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        closeButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                // Has the same effect as a back-key cancel, and also logs a close event in
                // analytics.
                dialog.dismiss();
                controller.reset();
                AnalyticsTracker.getInstance().trackButtonClick(activity, "guide_transfer_code", "close");
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String content = s != null ? s.toString() : "";
                if (!TextUtils.isEmpty(content)) {
                    delButton.setVisibility(View.VISIBLE);
                    // For example, a length of 5 or 17 keeps confirm disabled, while 6 or 16
                    // enables it.
                    if (content.length() >= 6 && content.length() <= 16) {
                        btnPositive.setEnabled(true);
                    } else {
                        btnPositive.setEnabled(false);
                    }
                } else {
                    // An empty field hides the delete button.
                    delButton.setVisibility(View.GONE);
                    btnPositive.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }
        });

        // A click here and a gain of focus below log the same set_pw event.
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackButtonClick(activity, "guide_transfer_code", "set_pw");
            }
        });

        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, "guide_transfer_code", "set_pw");
                }
            }
        });

        btnNegative.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                if (listener != null) {
                    // Reports onSkip instead of onCancel, then closes the dialog the same way as
                    // the close button.
                    listener.onSkip();
                }
                dialog.dismiss();
                controller.reset();
                AnalyticsTracker.getInstance().trackButtonClick(activity, "guide_transfer_code", "skip");
            }
        });

        btnPositive.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Confirm leaves the dialog open; the caller closes it with the controller's
                // onSuccess or reports a problem with showError. Empty text skips onConfirm, but
                // the confirm event is still logged.
                final String pwd = inputView != null ? inputView.getText().toString() : null;
                if (!TextUtils.isEmpty(pwd)) {
                    if (listener != null) {
                        listener.onConfirm(pwd);
                    }
                }
                AnalyticsTracker.getInstance().trackButtonClick(activity, "guide_transfer_code", "confirm");
            }
        });

    }
}
