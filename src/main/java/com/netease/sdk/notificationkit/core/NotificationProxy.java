/*
 * Holder that NotificationFactory fills and returns, keeping one notification's view, builder and
 * system NotificationManager together in public fields.
 */
package com.netease.sdk.notificationkit.core;

import android.app.Notification;
import android.app.NotificationManager;

import com.netease.sdk.notificationkit.view.NotificationViewImp;

public class NotificationProxy {
    public NotificationViewImp notificationViewImp;

    public Notification.Builder builder;

    public NotificationManager notificationManager;

}
