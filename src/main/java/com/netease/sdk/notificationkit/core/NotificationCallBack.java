/*
 * Callback interface with one method taking no arguments and returning nothing.
 */
package com.netease.sdk.notificationkit.core;

public interface NotificationCallBack {
    void onCallBack();
}
