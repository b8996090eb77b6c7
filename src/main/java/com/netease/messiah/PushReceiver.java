/*
 * Handles push library callbacks: a new device id is copied into Push.DevId, and incoming
 * notifications are shown even while the app is in front.
 */
package com.netease.messiah;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.util.Random;

public class PushReceiver extends PushClientReceiver {

    private static final Random random = new Random(System.currentTimeMillis());
    public static final String TAG = "NGPush_" + PushReceiver.class.getSimpleName();

    @Override
    public void onGetNewDevId(Context context, String regid) {
        // 在这里完成应用层间接传递DevId id
        Log.d(TAG, "onGetNewDevId");
        Log.d(TAG, "regid:" + regid);
        // Stored statically so that Push.getPushDevId returns it ahead of the library token.
        Push.DevId = regid;
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.i(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage);

        // 应用在前台时也显示消息
        setForceShowMsgOnFront(true);

        // The flag is set before delegating to the base handler, so it is in place when that
        // handler runs.
        super.onReceiveNotifyMessage(context, notifyMessage);
    }
}
