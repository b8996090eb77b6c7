/*
 * Shared constants for the download notification: state codes, the fixed notification id and
 * channel id and name, speed modes, the SdkMgr property key for floating notifications, and the
 * broadcast action sent when a notification is dismissed.
 */
package com.netease.sdk.notificationkit.common;

public class Constant {

    public final static long NOTIFICATION_FLUSH_TIME = 500;
    public final static int NOTIFICATION_INIT = -1;
    public final static int NOTIFICATION_START = 0;
    public final static int NOTIFICATION_STOP = 1;
    public final static int NOTIFICATION_STOP_NOT_SUC = 2;
    public final static int NOTIFICATION_PAUSE = 3;
    public final static String NOTIFICATION_PAUSE_TITLE = "NOTIFICATION_PAUSE_TITLE";
    public final static String NOTIFICATION_PROGRESS_TITLE = "NOTIFICATION_PROGRESS_TITLE";
    /**
     * NotificationFactory uses this as the request code for both the tap and the delete
     * PendingIntent.
     */
    public final static int NOTIFY_ID = 163631;
    public final static String NOTIFICATION_ID = "netease_download_notification_id";
    public final static String NOTIFICATION_NAME = "netease_download_notification_name";
    /**
     * Read through Utils.getSdkMgrStr; only the text "true", in any letter case, turns floating
     * mode on.
     */
    public final static String FLOATING_NOTIFICATION = "FLOATING_NOTIFICATION";

    /**
     * Used both as the broadcast action and as the key of the extra that carries the task listener
     * name.
     */
    public final static String ACTION_NOTIFICATION_DEL = "ACTION_NOTIFICATION_DEL";

    public final static int SPEED_AVG = 1;
    public final static int SPEED_INSTANT = 2;
    public final static int SPEED_USER_DEFINED = 3;


    public static final String Version = "1.6.0";
}
