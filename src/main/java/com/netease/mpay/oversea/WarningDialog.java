/*
 * Shows a confirmation dialog that accepts only once the user types the localized confirm word,
 * and can report analytics events for cancel, confirm and input taps. setEvents and setInputEvent
 * set the event names; with an empty event key nothing is tracked. show builds an AlertDialog,
 * shows it, then replaces its content with a custom layout and wires the input watcher, both
 * buttons and the back-press cancel path.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class WarningDialog {

    private String eventKey;
    private String confirmEvent;
    private String cancelEvent;
    private String inputEvent;

    /**
     * Returns this so calls can be chained before show.
     */
    public WarningDialog setEvents(String eventKey, String confirmEvent, String cancelEvent) {
        this.eventKey = eventKey;
        this.confirmEvent = confirmEvent;
        this.cancelEvent = cancelEvent;
        return this;
    }

    public WarningDialog setInputEvent(String inputEvent) {
        this.inputEvent = inputEvent;
        return this;
    }

    public void show(Activity activity, String content, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener) {
        // Empty or null content shows nothing and calls neither listener.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        // Back press reaches the cancel listener as a negative button click, so callers get one
        // path for both ways of cancelling.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }

                if (!TextUtils.isEmpty(eventKey)) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, eventKey, cancelEvent);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // Outside touches are ignored, while back press still cancels because setCancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        // The no-limits flag set here is cleared again once the custom content and window settings
        // are applied below.
        UiUtils.addNoLimitsFlag(dialog.getWindow());
        // If showing fails, for example with a bad window token after the activity has gone, the
        // method returns without building the content; only other exceptions are logged.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Exception e) {
            Logger3.logException(e);
            return;
        }

        // The content is replaced after show because an AlertDialog installs its own layout when
        // first shown, which would overwrite a view set earlier.
        View customView = activity.getLayoutInflater().inflate(R.layout.netease_mpay_oversea__login_second_confirm_dialog, null, false);
        int dialog_width = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (SdkContext.getSettings().isRtlOrForced()) {
            UiUtils.setRtlDirection(customView, 4);
        }
        dialog.setContentView(customView, params);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Clearing these flags lets the input field take focus and bring up the soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The transparent status bar is applied only up to API level Q.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                UiUtils.setTransparentStatusBar(window);
            }
            UiUtils.clearNoLimitsFlag(window);
        }

        TextView message = (TextView) customView.findViewById(R.id.netease_mpay_oversea__alert_message);
        message.setText(content);

        final TextView positiveButton = (TextView) customView.findViewById(R.id.netease_mpay_oversea__positive_button);
        UiUtils.setPressBackground(positiveButton.getBackground(), positiveButton);
        positiveButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure));
        // Confirm starts disabled; the watcher below enables it.
        positiveButton.setEnabled(false);
        TextView negativeButton = customView.findViewById(R.id.netease_mpay_oversea__negative_button);
        UiUtils.setPressBackground(negativeButton.getBackground(), negativeButton);
        negativeButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel));

        final EditText input = (EditText) customView.findViewById(R.id.netease_mpay_oversea__alert_input);
        input.setSingleLine(true);
        input.setHint(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__alert_hint));
        // The confirm button is enabled only once the user has typed the confirm word.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmState(s != null ? s.toString() : null);
            }

            private void updateConfirmState(String text) {
                // The match ignores case but not spaces: if the word were OK, typing "ok" enables
                // the button while " ok" does not.
                boolean enabled = text != null && text.equalsIgnoreCase(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure));
                positiveButton.setEnabled(enabled);
            }
        });

        // Input tracking is wired only if eventKey and inputEvent are both set when show runs; a
        // click and each gain of focus both send the event.
        if (!TextUtils.isEmpty(eventKey) && !TextUtils.isEmpty(inputEvent)) {
            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, eventKey, inputEvent);
                }
            });
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity, eventKey, inputEvent);
                    }
                }
            });
        }

        // Same listener call and cancel event as the back-press path; dismiss, unlike cancel, does
        // not fire the cancel listener above, so the callback runs once.
        negativeButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }

                if (!TextUtils.isEmpty(eventKey)) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, eventKey, cancelEvent);
                }
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // The text is checked again at click time, so confirm does nothing unless the
                // field still matches; the ok listener runs before the confirm event and the
                // dismiss.
                String text = input != null ? input.getText().toString() : null;
                if (text != null && text.equalsIgnoreCase(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure))) {
                    if (onOkListener != null) {
                        onOkListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }

                    if (!TextUtils.isEmpty(eventKey)) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity, eventKey, confirmEvent);
                    }
                    dialog.dismiss();
                }
            }
        });
    }
}
