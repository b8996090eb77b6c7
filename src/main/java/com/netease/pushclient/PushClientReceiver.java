/*
 * onReceive attaches PushManager and then dispatches on the intent's action. A server message is
 * parsed from its "message" extra and dropped when isRepeated says so. A fired alarm goes through
 * NativePushManager.fire, which schedules the next time before its texts become a NotifyMessage.
 * Both kinds end in onReceiveNotifyMessage, which a subclass can override, as it can the empty
 * onGetNewDevId. Any exception during dispatch is logged, and the broadcast ends.
 */
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;

import org.json.JSONObject;

/**
 * Receives the push client's broadcasts: a new device id, a server message and a fired local alarm. A message is
 * shown as a notification (unless the app is in front), with the sound and vibration switches of PushManager; the
 * notification opens the app with the message.
 */
public class PushClientReceiver extends BroadcastReceiver {
    private static final String TAG = "NGPush_PushClientReceiver";
    private static final String CHANNEL_ID = "ngpush";

    /**
     * While false, a message is dropped whenever this process is in the foreground.
     */
    private boolean mForceShowMsgOnFront = false;

    public void setForceShowMsgOnFront(boolean force) {
        mForceShowMsgOnFront = force;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager.attach(context);
        String action = intent.getAction();
        try {
            if (PushConstants.ACTION_NEW_DEVID.equals(action)) {
                onGetNewDevId(context, intent.getStringExtra(PushConstants.EXTRA_DEVID));
            } else if (PushConstants.ACTION_MESSAGE.equals(action)) {
                // A missing or malformed extra throws, and the catch below logs it.
                NotifyMessage message = NotifyMessage.fromJson(new JSONObject(intent.getStringExtra("message")));
                // The repeat check also records this arrival, so the window restarts with each
                // copy.
                if (!isRepeated(context, message.getReqid())) {
                    onReceiveNotifyMessage(context, message);
                }
            } else if (PushConstants.ACTION_ALARM.equals(action)) {
                String appid = intent.getStringExtra(PushConstants.EXTRA_APPID);
                JSONObject alarm = NativePushManager.fire(context, appid);
                if (alarm != null) {
                    // The alarm's body becomes the text, its appid becomes the reqid and its label
                    // becomes ext; passJsonString is empty.
                    onReceiveNotifyMessage(context, new NotifyMessage(alarm.optString("title"), alarm.optString("body"),
                            "", appid, alarm.optString("label")));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onReceive " + action + ": " + e);
        }
    }

    /**
     * Empty here; a subclass gets the new device id by overriding it.
     */
    public void onGetNewDevId(Context context, String devId) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        if (!mForceShowMsgOnFront && isInFront(context)) {
            Log.i(TAG, "app in front, not shown: " + message);
            return;
        }
        SharedPreferences prefs = PushManager.prefs(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            boolean sound = prefs.getBoolean("sound", true);
            boolean vibrate = prefs.getBoolean("vibrate", true);
            // A channel's sound and vibration cannot be changed once it is created, so each
            // combination gets its own id. Both on gives "ngpush", and sound off with vibration on
            // gives "ngpush_01".
            String channelId = sound && vibrate ? CHANNEL_ID : CHANNEL_ID + "_" + (sound ? 1 : 0) + (vibrate ? 1 : 0);
            NotificationChannel channel = new NotificationChannel(channelId, "Push", NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            // Creating a channel that already exists keeps its settings, which is why the id
            // changes with the switches.
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // The defaults matter only below API 26; from 26 on, the channel decides.
        int defaults = 0;
        if (prefs.getBoolean("sound", true)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (prefs.getBoolean("vibrate", true)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            // With SINGLE_TOP, an activity already on top gets the intent through onNewIntent,
            // where NotifyMessage.getFrom can read it.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code comes from the reqid's hash, so messages with different reqids keep
            // separate intents, and FLAG_UPDATE_CURRENT refreshes the extra for the same one.
            builder.setContentIntent(PendingIntent.getActivity(context, message.getReqid().hashCode(),
                    message.putInto(open), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // An app without an icon (0) falls back to the system chat icon.
        int icon = context.getApplicationInfo().icon;
        Notification notification = builder.setContentTitle(message.getTitle()).setContentText(message.getMsg())
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setDefaults(defaults).setAutoCancel(true).build();
        // The reqid's hash is also the notification id, so a later message with the same reqid, or
        // the same alarm firing again, replaces the shown notification.
        nm.notify(message.getReqid().hashCode(), notification);
    }

    /** With repeat protection on, a message whose reqid came within the interval (600 s unless set) */
    private static boolean isRepeated(Context context, String reqid) {
        SharedPreferences prefs = PushManager.prefs(context);
        // Repeat protection is off unless the preference is set.
        if (!prefs.getBoolean("repeat_protect", false)) {
            return false;
        }
        long now = System.currentTimeMillis();
        long last = prefs.getLong("reqid_" + reqid, 0);
        prefs.edit().putLong("reqid_" + reqid, now).apply();
        // The first arrival has last = 0 and passes. Again 300 s later with the default 600 s,
        // 300000 < 600000, so the message is treated as repeated.
        return now - last < prefs.getInt("repeat_protect_interval", 600) * 1000L;
    }

    private static boolean isInFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without process information, the app is treated as in the background and the
        // notification is shown.
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // Only this process's entry counts, and only IMPORTANCE_FOREGROUND counts as in front.
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
