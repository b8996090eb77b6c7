package com.netease.mpay.oversea;

import android.app.AlertDialog;
import android.content.Context;

/** The welcome message's window: an AlertDialog whose content the welcome manager sets. */
public class WelcomeDialog extends AlertDialog {
    public WelcomeDialog(Context context) {
        super(context);
    }
}
