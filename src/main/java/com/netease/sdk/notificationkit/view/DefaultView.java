/*
 * Maps title, text, progress and small icon straight onto the standard Notification.Builder
 * fields, with no custom layout. The button and clear methods keep the base class's empty bodies.
 */
package com.netease.sdk.notificationkit.view;

import android.app.Notification;

public class DefaultView extends NotificationViewBase {
    public DefaultView(Notification.Builder builder) {
        super(builder);
    }

    @Override
    public void setContentTitle(String title) {
        builder.setContentTitle(title);
    }

    @Override
    public void setContentText(String text) {
        builder.setContentText(text);
    }

    @Override
    public void setProgressBar(int progress) {
        // Uses a maximum of 100 as a determinate bar; the value is not clamped.
        builder.setProgress(100, progress, false);
    }

    @Override
    public void setSmallIcon(int resId) {
        builder.setSmallIcon(resId);
    }
}
