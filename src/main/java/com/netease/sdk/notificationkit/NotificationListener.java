package com.netease.sdk.notificationkit;

import org.json.JSONObject;

/**
 * onReceiveData is polled for notification content; onSendData delivers data back to the caller.
 */
public interface NotificationListener {

    /**
     * 供 NotificationKit 发送 通知栏的数据消息
     */
    JSONObject onReceiveData();


    /**
     *
     * 供 NotificationKit 触发通知栏状态栏的消息刷新
     */
    void onSendData(JSONObject data);

}
