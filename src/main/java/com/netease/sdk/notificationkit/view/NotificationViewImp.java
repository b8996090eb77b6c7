/*
 * Operations shared by the notification view variants: content setters, progress, button actions
 * and state, the small icon, and a clear hook for accumulated view updates.
 */
package com.netease.sdk.notificationkit.view;

import android.content.Context;

public interface NotificationViewImp {

    void setContentTitle(String title);

    void setContentText(String text);

    void setProgressBar(int progress);

    void addAction(Context context, String listenerName);

    void setContent();

    void setViewVisibility(int continueBtn, int viewState);

    void setButtonFinishState();

    void setSmallIcon(int resId);

    void clear();
}
