/*
 * Holds a non-cancelable dialog that shows only a spinner. show does nothing while the dialog is
 * already up, and after destroy the instance is spent, because both methods do nothing once
 * mDialog is null.
 */
package com.netease.unisdk.gmbridge5.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** Shown while the GM bridge waits for the game's token. */
public class LoadingDialog {
    private Dialog mDialog;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.setCancelable(false);
        mDialog.setContentView(new ProgressBar(context));
    }

    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void destroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
