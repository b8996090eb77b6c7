/*
 * Shows one short toast near the top of the screen at a time. getInstance keeps a single shared
 * bar and makes a new one when it is asked for a different activity. show cancels the bar's last
 * toast before it makes the next.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/** A short message at the top of the screen, one at a time per activity. */
public class MessageBar {
    private final Activity activity;
    private Toast current;

    private MessageBar(Activity activity) {
        this.activity = activity;
    }

    private static MessageBar instance;

    public static synchronized MessageBar getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new MessageBar(activity);
        }
        return instance;
    }

    public void show(CharSequence message) {
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        current.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        current.show();
    }
}
