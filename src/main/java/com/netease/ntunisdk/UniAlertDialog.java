/*
 * Shows a one- or two-button message dialog with a custom layout on the owning activity. Callers
 * use alert, which posts the work to the UI thread, where alertImpl shows a plain AlertDialog,
 * swaps in the custom layout and wires each button to call its listener and then dismiss. A button
 * whose label is null is hidden, and so is the separator. When a cancel label is given, the back
 * key takes the same path as the negative button.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.h75na.R;

public class UniAlertDialog {
    /**
     * Activity whose UI thread and window host every dialog; it is set once in the constructor.
     */
    private final Activity mContext;

    public UniAlertDialog(Activity context) {
        mContext = context;
    }

    /**
     * The single-button form passes no cancel label or negative listener. The negative button and
     * separator are hidden, and the back key is not intercepted.
     */
    public void alert(final String message, final String confirm, final DialogInterface.OnClickListener positiveButtonListener, boolean cancelable) {
        alert(message, confirm, null, positiveButtonListener, null, cancelable);
    }

    public void alert(final String message, final String confirm, final String cancel, final DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener negativeButtonListener, final boolean cancelable) {
        // Dialog creation and view access must happen on the UI thread, so the work is posted
        // there; when called from another thread it runs later, after this method has returned.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertImpl(message, confirm, cancel, positiveButtonListener, negativeButtonListener, cancelable);
            }
        });
    }

    public void alertImpl(String message, String confirm, String cancel, final DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener negativeButtonListener, boolean cancelable) {
        // A null or empty message shows nothing, and no listener is ever called.
        if (TextUtils.isEmpty(message)) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(cancelable);
        final AlertDialog dialog = builder.create();
        // Showing before setContentView lets the dialog build its window first, so the custom
        // layout set afterwards replaces the default AlertDialog content. If showing throws, the
        // method returns before touching any views.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // Unable to add window.token is not valid
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        dialog.setContentView(R.layout.ntunisdk_scanner_dialog);
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        ((TextView) dialog.findViewById(R.id.ntunisdk_scanner_alert_message)).setText(message);

        View sep = dialog.findViewById(R.id.ntunisdk_scanner_alert_sep);
        TextView btnPositive = (TextView) dialog.findViewById(R.id.ntunisdk_scanner_alert_btn_positive);
        // Only null hides the button; an empty label still shows a blank, clickable button.
        if (confirm != null) {
            btnPositive.setText(confirm);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it still receives a showing dialog; a
                    // null listener just dismisses.
                    if (positiveButtonListener != null) {
                        positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            btnPositive.setVisibility(View.VISIBLE);
        } else {
            // The separator sits between the two buttons, so it is hidden as soon as either one is
            // missing.
            sep.setVisibility(View.GONE);
            btnPositive.setVisibility(View.GONE);
        }

        TextView btnNegative = (TextView) dialog.findViewById(R.id.ntunisdk_scanner_alert_btn_negative);
        if (cancel != null) {
            // The negative button and the back key share this runnable, so both report
            // BUTTON_NEGATIVE and then dismiss.
            final Runnable negativeRunnable = new Runnable() {
                @Override
                public void run() {
                    if (negativeButtonListener != null) {
                        negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            };
            btnNegative.setText(cancel);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeRunnable.run();
                }
            });
            btnNegative.setVisibility(View.VISIBLE);
            // The back key is intercepted only when a negative button exists; otherwise the
            // cancelable flag decides what back does.
            addOnBackPressedListener(dialog, negativeRunnable);
        } else {
            sep.setVisibility(View.GONE);
            btnNegative.setVisibility(View.GONE);
        }
    }

    private void addOnBackPressedListener(AlertDialog dialog, final Runnable negativeRunnable) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the dialog's own cancel handling does
                // not also run; any other key returns false and is handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    negativeRunnable.run();
                    return true;
                }
                return false;
            }
        });
    }

}
