/*
 * Handles the broadcast fired when the user dismisses a download notification. It drops a null or
 * non-matching action, reads the task listener name from the extra keyed by that same action
 * string, and asks NotificationKitManager to cancel that task.
 */
package com.netease.sdk.notificationkit.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.common.Constant;
import com.netease.sdk.notificationkit.utils.NotificationLogger;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NotificationLogger.d("NotificationDeleteReceiver - onReceive: " + action);
        if (action == null || !action.equals(Constant.ACTION_NOTIFICATION_DEL)) {
            return;
        }
        String listenerName = intent.getStringExtra(Constant.ACTION_NOTIFICATION_DEL);
        NotificationLogger.d("NotificationDeleteReceiver - listenerName: " + listenerName);
        NotificationKitManager.getInstance().cancelNotificationTask(listenerName);
    }
}
