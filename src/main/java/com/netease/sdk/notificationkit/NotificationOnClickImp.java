/*
 * Callbacks for the continue and pause actions of a download notification.
 */
package com.netease.sdk.notificationkit;

public interface NotificationOnClickImp {
    void continueDonwload();

    void pauseDownload();
}
