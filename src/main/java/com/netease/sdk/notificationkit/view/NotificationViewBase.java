/*
 * Holds the shared Notification.Builder and gives each interface method an empty body, so
 * subclasses override only what they support. Calls a subclass does not override do nothing.
 */
package com.netease.sdk.notificationkit.view;

import android.app.Notification;
import android.content.Context;

public class NotificationViewBase implements NotificationViewImp{
    /**
     * Package-private, so the view subclasses in this package write to the builder directly.
     */
    Notification.Builder builder;

    public NotificationViewBase (Notification.Builder builder){
        this.builder = builder;
    }


    @Override
    public void setContentTitle(String title) {

    }

    @Override
    public void setContentText(String text) {

    }

    @Override
    public void setProgressBar(int progress) {

    }

    @Override
    public void addAction(Context context, String listenerName) {

    }

    @Override
    public void setContent() {

    }

    @Override
    public void setViewVisibility(int continueBtn, int viewState) {

    }

    @Override
    public void setButtonFinishState() {

    }

    @Override
    public void setSmallIcon(int resId) {

    }

    @Override
    public void clear() {

    }
}
