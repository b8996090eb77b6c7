/*
 * Shows download progress in a custom RemoteViews layout with continue and pause buttons, each of
 * which sends a broadcast limited to this package and carrying the listener name. addAction must
 * run first: it creates remoteViews and stores the context that the other methods use. setContent
 * then attaches the layout to the builder. Each setter adds an action to the RemoteViews, and
 * clear trims that list by reflection once it grows past 20. setViewVisibility and
 * setButtonFinishState set needClear to false, which protects their updates from the next trim.
 */
package com.netease.sdk.notificationkit.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.sdk.notificationkit.R;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CustomView extends NotificationViewBase {
    /**
     * Null until addAction runs, so every other method that touches the layout depends on that
     * call coming first.
     */
    RemoteViews remoteViews;
    String mListenerName;
    Context mContext;
    /**
     * Boundary index used by clearRemoteViewsActions; 0 means no boundary has been recorded yet.
     */
    int actionSize = 0;
    /** 是否需要清理actions */
    boolean needClear = true;

    /**
     * On API 24 and above, the decorated custom-view style makes the system draw its standard
     * decoration around the custom layout.
     */
    public CustomView(Notification.Builder builder) {
        super(builder);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            builder.setStyle(new Notification.DecoratedCustomViewStyle());
        }
    }

    @Override
    public void addAction(Context context, String listenerName) {
        NotificationLogger.d("创建带按钮的下载通知栏");
        mContext = context;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        mListenerName = listenerName;

        int flag = 0;
        // From API 31 the platform requires each PendingIntent to declare its mutability, so
        // FLAG_MUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //  platform >= 31
            flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else { // platform < 31
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        String packageName = context.getPackageName();
        Intent continueIntent = new Intent("ACTION_CONTINUE_DOWNLOAD");
        continueIntent.setPackage(packageName);
        continueIntent.putExtra("Plugin_Name",  listenerName);
        // Request codes 0 and 1 keep the two PendingIntents separate. Because of
        // FLAG_UPDATE_CURRENT, a later addAction with a different listener name replaces the
        // extras of the existing intents with the same action and code.
        PendingIntent continuePendingIntent = PendingIntent.getBroadcast(context, 0, continueIntent, flag);

        Intent pauseIntent = new Intent("ACTION_PAUSE_DOWNLOAD");
        pauseIntent.setPackage(packageName);
        pauseIntent.putExtra("Plugin_Name",  listenerName);
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 1, pauseIntent, flag);

        // 设置继续下载的点击事件
        remoteViews.setOnClickPendingIntent(R.id.uni_notification_continue, continuePendingIntent);
        // 设置暂停下载的点击事件
        remoteViews.setOnClickPendingIntent(R.id.uni_notification_pause, pausePendingIntent);
    }

    @Override
    public void setContentTitle(String title) {
        // 设置通知栏标题
        remoteViews.setTextViewText(R.id.uni_notification_title, title);
        // The title goes to the builder as well as the layout, while content text only goes into
        // the layout.
        builder.setContentTitle(title);
    }


    @Override
    public void setContentText(String text) {
        remoteViews.setTextViewText(R.id.uni_notification_content, text);
    }

    /**
     * The value is passed through unchecked, against a maximum of 100, as a determinate bar.
     */
    @Override
    public void setProgressBar(int progress) {
        // 设置进度条，progress为下载进度(范围:0-100)
        remoteViews.setProgressBar(R.id.uni_notification_progressbar, 100, progress, false);
    }

    /**
     * On API 24 and above the layout becomes the expanded (big) content view; below that it is the
     * normal content view.
     */
    @Override
    public void setContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            builder.setCustomBigContentView(remoteViews);
        }else {
            builder.setContent(remoteViews);
        }

        // 可点击恢复下载，初始状态为暂停按钮点亮
        remoteViews.setViewVisibility(R.id.uni_notification_continue, View.VISIBLE);
        remoteViews.setInt(R.id.uni_notification_continue, "setBackgroundResource", R.drawable.unisdk_nofitication_btn_grey);
        remoteViews.setInt(R.id.uni_notification_pause, "setBackgroundResource", R.drawable.unisdk_notification_btn_pause_selector);
    }

    @Override
    public void setViewVisibility(int viewId, int visibility) {
        // Tells the next clear call to move the boundary instead of trimming, so the state changes
        // made here survive.
        needClear = false;
        remoteViews.setViewVisibility(viewId, visibility);
        // When continue is shown, pause gets the red background and the "pause" label. When pause
        // is shown, continue gets the green background and the pause button's label switches to
        // the paused text. Any other view or visibility only changes visibility.
        if (viewId == R.id.uni_notification_continue && visibility == View.VISIBLE) {
            remoteViews.setInt(viewId, "setBackgroundResource", R.drawable.unisdk_nofitication_btn_grey);
            remoteViews.setInt(R.id.uni_notification_pause, "setBackgroundResource", R.drawable.unisdk_notification_btn_red_normal);
            remoteViews.setTextViewText(R.id.uni_notification_pause, NotificationUtils.getString(mContext, R.string.netease_notificationkit_sdk__action_pause_download));
        } else if (viewId == R.id.uni_notification_pause && visibility == View.VISIBLE) {
            remoteViews.setInt(viewId, "setBackgroundResource", R.drawable.unisdk_nofitication_btn_grey);
            remoteViews.setInt(R.id.uni_notification_continue, "setBackgroundResource", R.drawable.unisdk_notification_btn_green_normal);
            remoteViews.setTextViewText(R.id.uni_notification_pause, NotificationUtils.getString(mContext, R.string.netease_notificationkit_sdk__action_paused_download));
        }
    }

    @Override
    public void setButtonFinishState() {
        // Both buttons are made visible with the grey background, and needClear is set to false so
        // that this state is not trimmed.
        needClear = false;
        remoteViews.setViewVisibility(R.id.uni_notification_continue, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.uni_notification_pause, View.VISIBLE);
        remoteViews.setInt(R.id.uni_notification_continue, "setBackgroundResource", R.drawable.unisdk_nofitication_btn_grey);
        remoteViews.setInt(R.id.uni_notification_pause, "setBackgroundResource", R.drawable.unisdk_nofitication_btn_grey);
    }

    @Override
    public void setSmallIcon(int resId) {
        // 厂商机型不做兼容
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        NotificationLogger.d("manufacturer：" + manufacturer + ", model: " + android.os.Build.MODEL + ", version: " + android.os.Build.VERSION.RELEASE + ", sek_int: " + android.os.Build.VERSION.SDK_INT);
        // If the lowercased manufacturer name contains any of the listed substrings, the icon and
        // app-name container is hidden. Otherwise it is shown with the icon and app label, which
        // needs the context from addAction. The builder gets the small icon in every case.
        if (manufacturer.contains("oppo") || manufacturer.contains("vivo") || manufacturer.contains("honor") || manufacturer.contains("oneplus") || manufacturer.contains("google") || manufacturer.contains("lge")) {
            remoteViews.setViewVisibility(R.id.uni_notification_icon_container, View.GONE);
        } else if (manufacturer.contains("xiaomi")) {
            remoteViews.setViewVisibility(R.id.uni_notification_icon_container, View.GONE);
        } else if (manufacturer.contains("huawei")) {
            remoteViews.setViewVisibility(R.id.uni_notification_icon_container, View.GONE);
        } else if (manufacturer.contains("samsung")) {
            remoteViews.setViewVisibility(R.id.uni_notification_icon_container, View.GONE);
        } else if (manufacturer.contains("meizu")) {
            remoteViews.setViewVisibility(R.id.uni_notification_icon_container, View.GONE);
        } else if (manufacturer.contains("nubia")){
            remoteViews.setViewVisibility(R.id.uni_notification_icon_container, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.uni_notification_icon_container, View.VISIBLE);
            remoteViews.setImageViewResource(R.id.uni_notification_icon, resId);
            String appName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
            remoteViews.setTextViewText(R.id.uni_notification_app_name, appName);
        }
        builder.setSmallIcon(resId);
    }

    /**
     *  RemoteViews中的actions过多（超过20）时，
     *  在合适的时机通过反射清理RemoteViews中的mActions
     */
    public void clearRemoteViewsActions(RemoteViews remoteViews) {
        // The first time the list passes 20, its size is recorded as the boundary and nothing is
        // removed. After that, if needClear is true, entries past the boundary are removed;
        // otherwise the boundary moves up by 20. For example, the first call at 22 sets the
        // boundary to 22. A later call at 30 then removes 8 entries, unless a visibility change
        // ran in between, in which case the boundary becomes 42.
        try{
            // Reads a private platform field by reflection. A missing field, a list of another
            // type or any other failure is only logged, and the actions are left as they are.
            Field mActionsField = RemoteViews.class.getDeclaredField("mActions");
            mActionsField.setAccessible(true);
            Object actionsObj = mActionsField.get(remoteViews);
            if (actionsObj instanceof ArrayList) {
                ArrayList actions = (ArrayList) actionsObj;
                int size = actions.size();
                /** 当actions大于20时，开启清理策略 */
                if (size > 20) {
                    if (actionSize == 0) {
                        /**
                         * 当 actionSize == 0 时，说明是第一次到达清理策略
                         * 记录下当前的size，作为保留部分与清理部分的分界线
                         * */
                        actionSize = actions.size();
                    }else {
                        NotificationLogger.d( "是否需要清理actions：" + needClear + ", cur actions size:" +actions.size()+ ", actions clear limit:" + actionSize);
                        if (needClear) {
                            /** 清理actions后部action */
                            int diff = actions.size() - actionSize;
                            for (int i = 0; i < diff; i++) {
                                // Removes from the end, dropping the newest actions. If the list
                                // is at or below the boundary, diff is zero or negative and the
                                // loop does not run.
                                actions.remove(actions.size() - 1);
                            }
                        }else {
                            /**
                             * 本次不需要清理，将分界线向后移动
                             */
                            actionSize += 20;
                        }
                        /** 当下一次到达清理策略时，允许清理 */
                        needClear = true;
                    }
                }
            } else {
                NotificationLogger.e( "清理RemoteView，mActions 字段类型不是 ArrayList");
            }
        } catch (NoSuchFieldException e) {
            NotificationLogger.e( "清理RemoteView， 该设备不存在 mActions 字段");
        } catch (IllegalAccessException e) {
            NotificationLogger.e( "清理RemoteView， 无法访问 mActions 字段");
        } catch (Exception e) {
            NotificationLogger.e( "清理RemoteView， 其他异常: " + e.getMessage());
        }
    }

    @Override
    public void clear() {
        clearRemoteViewsActions(remoteViews);
    }
}
