/*
 * Builds the download-progress notification and returns it in a NotificationProxy that holds the
 * builder, the system NotificationManager and the view. createNotification takes the API 26+ path,
 * which registers a channel first, or the older path, which uses the channel-less builder. Both
 * paths read the FLOATING_NOTIFICATION SdkMgr property to choose high importance and priority.
 * Both also let the ViewFactory view set up actions, progress, content, title and icon. Each
 * attaches a tap intent that opens NotificationKitActivity and a delete intent that
 * NotificationDeleteReceiver turns into a task cancel. Nothing here posts the notification.
 */
package com.netease.sdk.notificationkit.core;

import static com.netease.sdk.notificationkit.common.Constant.FLOATING_NOTIFICATION;
import static com.netease.sdk.notificationkit.common.Constant.NOTIFICATION_ID;
import static com.netease.sdk.notificationkit.common.Constant.NOTIFICATION_NAME;
import static com.netease.sdk.notificationkit.common.Constant.NOTIFY_ID;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.sdk.notificationkit.NotificationKitActivity;
import com.netease.sdk.notificationkit.R;
import com.netease.sdk.notificationkit.common.Constant;
import com.netease.sdk.notificationkit.common.Utils;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;
import com.netease.sdk.notificationkit.view.NotificationViewImp;
import com.netease.sdk.notificationkit.view.ViewFactory;

public class NotificationFactory {

    /**
     * taskListenerName goes into the view's actions and into the delete intent, so dismissing the
     * notification cancels the matching task; showCancelBtn is passed on to
     * ViewFactory.createView.
     */
    public static NotificationProxy createNotification(Context context, String taskListenerName, boolean showCancelBtn) {
        NotificationLogger.d("开始创建下载通知栏");
        NotificationProxy result;

        // Channels and the Builder that takes a channel id exist only from API 26, so older
        // devices take the other path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = getNotificationOnAndroidO(context, taskListenerName, showCancelBtn);
        } else {
            result = getNotificationOnAndroidJ(context, taskListenerName, showCancelBtn);
        }
        NotificationLogger.d("创建下载通知栏成功");
        return result;
    }

    /**
     * 在 Android O 及以上创建通知渠道和下载通知
     *
     * @param context 上下文信息
     */
    @SuppressLint("NewApi")
    private static NotificationProxy getNotificationOnAndroidO(Context context, String taskListenerName, boolean showCancelBtn) {
        // CLEAR_TOP together with SINGLE_TOP lets a tap reuse an existing NotificationKitActivity
        // at the top of the task instead of stacking a new instance.
        Intent newIntent = new Intent(context, NotificationKitActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT with the fixed request code makes repeated calls update one
        // shared PendingIntent rather than create new ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(context, NOTIFY_ID, newIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getActivity(context, NOTIFY_ID, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationProxy notificationProxy = new NotificationProxy();
        String strFloat = Utils.getSdkMgrStr(FLOATING_NOTIFICATION, "");
        // The empty default or any value other than "true" leaves floating off.
        boolean floating = strFloat.toLowerCase().equals("true");
        // Looks up a drawable named notificationkit in the host app's package; 0 means it is
        // absent, and the application icon is used instead.
        int nResId = context.getResources().getIdentifier("notificationkit", "drawable", context.getPackageName());
        NotificationChannel notificationChannel;
        // High importance lets the system show a heads-up banner. The channel id is fixed, and the
        // system keeps the importance of a channel once it is created, so a later change of the
        // floating setting does not alter an existing channel.
        if (floating) {
            notificationChannel = new NotificationChannel(NOTIFICATION_ID, NOTIFICATION_NAME
                    , NotificationManager.IMPORTANCE_HIGH);
        }else {
            notificationChannel = new NotificationChannel(NOTIFICATION_ID, NOTIFICATION_NAME
                    , NotificationManager.IMPORTANCE_DEFAULT);
        }
        //注册
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Called on every creation; for an id that already exists the system keeps the one channel
        // rather than adding another.
        notificationManager.createNotificationChannel(notificationChannel);
        Notification.Builder notificationBuilder = new Notification.Builder(context, NOTIFICATION_ID);
        notificationProxy.builder = notificationBuilder;
        // The view is set up before the builder's own fields: progress starts at 0 and the title
        // is the same prepare string the builder gets below.
        NotificationViewImp viewImp =  ViewFactory.createView(showCancelBtn, notificationProxy.builder);
        viewImp.addAction(context, taskListenerName);
        viewImp.setProgressBar(0);
        viewImp.setContent();
        viewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare));
        // The two branches differ only in where the small icon comes from; the builder settings
        // are identical.
        if (nResId != 0) {
            viewImp.setSmallIcon(nResId);
            // Not ongoing, so the user can swipe it away and trigger the delete intent;
            // setOnlyAlertOnce keeps later notify calls for a notification already on screen
            // silent.
            notificationBuilder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare))
                    .setContentText("")
                    .setOngoing(false)
                    .setContentIntent(pi)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setDeleteIntent(createOnDismissedIntent(context, NOTIFY_ID, taskListenerName));
            // On API 26+ the channel importance, not this priority, decides heads-up display;
            // DEFAULT_ALL replaces the earlier defaults with sound, vibration and lights.
            if (floating) {
                notificationBuilder
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL);
            }
            notificationBuilder.build();
        } else {
            viewImp.setSmallIcon(context.getApplicationInfo().icon);
            notificationBuilder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare))
                    .setContentText("")
                    .setOngoing(false)
                    .setContentIntent(pi)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setDeleteIntent(createOnDismissedIntent(context, NOTIFY_ID, taskListenerName));
            if (floating) {
                notificationBuilder
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL);
            }
            notificationBuilder.build();
        }
        notificationProxy.notificationManager = notificationManager;
        notificationProxy.notificationViewImp = viewImp;
        return notificationProxy;
    }

    /**
     * Pre-O variant of the same steps: no channel, the context-only Builder, and a tap
     * PendingIntent without a mutability flag, which those releases do not require.
     */
    @SuppressLint("NewApi")
    private static NotificationProxy getNotificationOnAndroidJ(Context context, String taskListenerName, boolean showCancelBtn) {
        Intent newIntent = new Intent(context, NotificationKitActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi = PendingIntent.getActivity(context, NOTIFY_ID, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationProxy notificationProxy = new NotificationProxy();
        int nResId = context.getResources().getIdentifier("notificationkit", "drawable", context.getPackageName());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notificationProxy.builder = notificationBuilder;
        NotificationViewImp viewImp =  ViewFactory.createView(showCancelBtn, notificationProxy.builder);
        viewImp.addAction(context, taskListenerName);
        viewImp.setProgressBar(0);
        viewImp.setContent();
        viewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare));
        // DecoratedCustomViewStyle exists from API 24; it frames any custom content view with the
        // system header and actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setStyle(new Notification.DecoratedCustomViewStyle());
        }
        // Read here only for priority and defaults, because this path has no channel importance to
        // set.
        String strFloat = Utils.getSdkMgrStr(FLOATING_NOTIFICATION, "");
        boolean floating = strFloat.toLowerCase().equals("true");
        if (nResId != 0) {
            viewImp.setSmallIcon(nResId);
            notificationBuilder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare))
                    .setContentText("")
                    .setOngoing(false)
                    .setContentIntent(pi)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setDeleteIntent(createOnDismissedIntent(context, NOTIFY_ID, taskListenerName));

            // Before API 26, PRIORITY_HIGH is what allows the notification to appear as a heads-up
            // banner.
            if (floating) {
                notificationBuilder
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL);
            }
            notificationBuilder.build();
        } else {
            viewImp.setSmallIcon(context.getApplicationInfo().icon);
            notificationBuilder.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_prepare))
                    .setContentText("")
                    .setOngoing(false)
                    .setContentIntent(pi)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setDeleteIntent(createOnDismissedIntent(context, NOTIFY_ID, taskListenerName));

            if (floating) {
                notificationBuilder
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL);
            }
            notificationBuilder.build();
        }
        notificationProxy.notificationManager = notificationManager;
        notificationProxy.notificationViewImp = viewImp;
        return notificationProxy;
    }

    /**
     * Builds the broadcast sent on dismissal, carrying the listener name under the
     * ACTION_NOTIFICATION_DEL extra that NotificationDeleteReceiver reads. It uses the application
     * context and the fixed NOTIFY_ID request code. With FLAG_UPDATE_CURRENT, each new
     * notification therefore overwrites the previous listener name in the one shared
     * PendingIntent.
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId, String taskListenerName) {
        Intent intent = new Intent(Constant.ACTION_NOTIFICATION_DEL);
        intent.putExtra(Constant.ACTION_NOTIFICATION_DEL, taskListenerName);
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
