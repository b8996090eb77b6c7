/*
 * Drives a progress notification for one listener by polling it on a timer. The constructor starts
 * a repeating task. Each tick it calls onReceiveData, turns the "code", "size" and "bytes" values
 * into a percentage, total size and speed, and posts them under an id derived from the listener
 * name. A code 0 tick marks the download as started, and a later code 1 or 3 tick draws the
 * finished or paused state and cancels the repeating timer. initiativeFlushNotification instead
 * stops that timer at once, reads the data once, and 500 ms later on a second timer posts the
 * final state and removes this entry from NotificationKitManager.
 */
package com.netease.sdk.notificationkit.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.netease.sdk.notificationkit.NotificationConfig;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.NotificationListener;
import com.netease.sdk.notificationkit.R;
import com.netease.sdk.notificationkit.common.Utils;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 通知栏时钟对象
 */

public class NotificationTask {

    /**
     * Source of progress data; each refresh reads the "code", "size" and "bytes" keys of the JSON
     * returned by onReceiveData.
     */
    private NotificationListener listener;
    /**
     * Its hash, made non-negative by Math.abs, is the notification id in every notify call, so
     * each post replaces the same entry; it is also the key passed to removeTimer.
     */
    private String listenName;
    /**
     * Supplies the builder, the notification manager and the view that each refresh clears and
     * fills.
     */
    private NotificationProxy proxy;
    private NotificationConfig config;
    /**
     * Progress and total-size text saved at the end of each tick; the pause and finish texts show
     * these, so they reflect the tick before the one that reports the end.
     */
    private float preProgress;
    private String preTotalSize;
    /**
     * Bytes seen on the previous tick, for speed mode 2; -1 means there was no earlier tick, and
     * the speed is then measured from 0.
     */
    private long preSize = -1;
    /**
     * Holds the wall-clock time of the first tick rather than a length; -1 means the first tick
     * has not run yet.
     */
    private long duration = -1;
    private long mFreshInterval = 1000L;
    /**
     * Set by a code 0 tick; the periodic task acts on code 1 or 3 only once this is true, so an
     * end code seen before any in-progress tick leaves the timer running.
     */
    private boolean started = false;
    /**
     * Runs the periodic refresh on its own thread; once cancelled it cannot be scheduled again.
     */
    private final Timer timer = new Timer();
    /**
     * Runs the single delayed refresh of initiativeFlushNotification, whose task cancels it.
     */
    private final Timer singleTimer = new Timer();

    public Timer getSingleTimer() {
        return singleTimer;
    }

    /**
     * Returns the periodic timer; cancelling it stops further ticks.
     */
    public Timer getTimer() {
        return timer;
    }

    /**
     * Read only by initiativeFlushNotification; the periodic task takes its mode from
     * config.getSpeedModel(), and nothing in this class changes this field.
     */
    private int speedMode = 1;
    /**
     * In-progress title, loaded once from the stored "NOTIFICATION_PROGRESS_TITLE" value; empty
     * means the default string resource is used.
     */
    private String progressTitle = "";

    /**
     * Refreshing starts immediately: the task runs with no delay and then repeats every
     * config.getFreshInterval() milliseconds.
     */
    public NotificationTask(NotificationConfig config, NotificationListener listener,
                            NotificationProxy proxy, Context context) {
        NotificationLogger.d("通知栏时钟启动 创建 NotificationTask");
        try {
            this.proxy = proxy;
            this.listener = listener;
            this.listenName = config.getListenerName();
            this.mFreshInterval = config.getFreshInterval();
            this.config = config;
            // The task is built before scheduling, so progressTitle is read here. Timer.schedule
            // rejects a non-positive period with IllegalArgumentException, which lands in the
            // catch below.
            this.timer.schedule(createTimerTask(mFreshInterval, config.getSpeedModel(), listener, proxy, context), 0, mFreshInterval);
            NotificationLogger.d("通知栏时钟启动");
        } catch (Exception e) {
            // Any failure, including a null config, cancels the timer and resets the tick state.
            if (this.timer != null) {
                this.timer.cancel();
                NotificationLogger.d("通知栏时钟关闭");
            }
            this.preSize = -1;
            this.duration = -1;
            this.started = false;
            e.printStackTrace();
            NotificationLogger.d("展示通知栏出现错误");
        }
    }

    /**
     * 主动刷新通知栏的内容，关闭时钟
     */
    public void initiativeFlushNotification(final Context context) {
        // Stops the periodic task first so no later tick overwrites the final state posted below;
        // a tick already running still completes.
        this.timer.cancel();
        final Notification.Builder builder;
        final NotificationManager notificationManager;
        if (proxy != null) {
            builder = proxy.builder;
            notificationManager = proxy.notificationManager;
        } else {
            builder = null;
            notificationManager = null;
        }

        // Read once on the calling thread; the posted state uses these values, not data fetched
        // when the delayed task runs.
        JSONObject object = listener.onReceiveData();
        final int code = object.optInt("code");
        final long size = object.optLong("size");
        final long bytes = object.optLong("bytes");
        // With size 0 this is NaN when bytes is 0, replaced by 0 below, or infinity when bytes is
        // positive, which the clamp below turns into 100.
        float progress = ((float) bytes / size) * 100;
        // NaN has to be removed before new BigDecimal, which throws NumberFormatException for NaN.
        if (Float.isNaN(progress)) {
            progress = 0;
        }
        String userSpeed;

        // Same modes as the periodic task: 3 takes the listener's string, 2 compares bytes with
        // the previous tick over one interval, and 1 passes the start time held in duration.
        switch (speedMode) {
            case 3:
                userSpeed = object.optString("user_speed"); //用户自定义的网速
                break;
            case 2:
                if (preSize == -1) {
                    userSpeed = NotificationUtils.getInternetSpeed(0, bytes, mFreshInterval);
                } else {
                    userSpeed = NotificationUtils.getInternetSpeed(preSize, bytes, mFreshInterval);
                }
                preSize = bytes;
                break;
            case 1:
                userSpeed = NotificationUtils.getInternetSpeed(bytes, duration); //整个下载过程的平均网速
                break;
            default:
                userSpeed = "0"; // 无网速
        }

        if (progress > 100) {
            progress = 100;
        }
        final String finalSpeed = userSpeed;
        final String finalTotalSize = NotificationUtils.getTransformSize(size);
        // Rounds half up to one decimal; for example, 1234 bytes of 5000 gives 24.68, shown as
        // 24.7 while the bar gets (int) 24.
        BigDecimal bg = new BigDecimal(progress);
        final float finalProgress = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        NotificationLogger.d("主动刷新数据，code: " + code + " size: " + size + " bytes: " + bytes);
        // The shared tick state is reset now, before the delayed task, so a later start begins
        // with fresh speed and start-time values.
        started = false;
        preSize = -1;
        duration = -1;
        // Runs about 500 ms later on singleTimer's thread, using the final locals captured above.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                proxy.notificationViewImp.clear();
                if (builder != null && notificationManager != null) {
                    // Lets the final notification dismiss itself when tapped.
                    builder.setAutoCancel(true);
                    if (!TextUtils.isEmpty(config.getProgressContentText())) {
                        proxy.notificationViewImp.setContentText(config.getProgressContentText());
                    } else {
                        proxy.notificationViewImp.setContentText(finalProgress + "%-" + finalTotalSize + "-" + finalSpeed + "/S");
                    }
                    // Code 3 shows the paused state with the previous tick's progress, code 1
                    // shows finished, and any other code shows stopped; finished and stopped also
                    // switch the button view.
                    if (code == 3) {
                        NotificationLogger.d("pauseTitle: " + config.getPauseTitle());
                        if (!TextUtils.isEmpty(config.getPauseTitle())) {
                            proxy.notificationViewImp.setContentTitle(config.getPauseTitle());
                        } else {
                            proxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__action_pause_download));
                        }
                        if (!TextUtils.isEmpty(config.getPauseContentText())) {
                            proxy.notificationViewImp.setContentText(config.getPauseContentText());
                        } else {
                            proxy.notificationViewImp.setContentText(preProgress + "%-" + preTotalSize);
                        }

                    } else if (code == 1) {
                        NotificationLogger.d("finishTitle: " + config.getFinishTitle());
                        if (!TextUtils.isEmpty(config.getFinishTitle())) {
                            proxy.notificationViewImp.setContentTitle(config.getFinishTitle());
                        } else {
                            proxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_finish));
                        }

                        if (!TextUtils.isEmpty(config.getFinishContentText())) {
                            proxy.notificationViewImp.setContentText(config.getFinishContentText());
                        } else {
                            proxy.notificationViewImp.setContentText(finalProgress + "%-" + finalTotalSize);
                        }
                        proxy.notificationViewImp.setButtonFinishState();
                        NotificationLogger.d("主动刷新数据，Content: 下载已完成");
                    } else {
                        NotificationLogger.d("closeTitle: " + config.getCloseTitle());
                        if (!TextUtils.isEmpty(config.getCloseTitle())) {
                            proxy.notificationViewImp.setContentTitle(config.getCloseTitle());
                        } else {
                            proxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_stop));
                        }

                        if (!TextUtils.isEmpty(config.getCloseContentText())) {
                            proxy.notificationViewImp.setContentText(config.getCloseContentText());
                        } else {
                            proxy.notificationViewImp.setContentText(finalProgress + "%-" + finalTotalSize);
                        }
                        proxy.notificationViewImp.setButtonFinishState();
                        NotificationLogger.d("主动刷新数据，Content: 下载已停止");
                    }

                    proxy.notificationViewImp.setProgressBar((int) finalProgress);
                    NotificationLogger.d("initiativeFlushNotification方法刷新值为: " + finalProgress + "%-" + finalTotalSize + "-" + finalSpeed + "/S");
                    // Same id as the periodic posts, so this replaces the running progress
                    // notification.
                    notificationManager.notify(Math.abs(NotificationUtils.hashCode(listenName)), builder.build());
                } else {
                    NotificationLogger.d("主动刷新失败，Notification.Builder或NotificationManager对象为null");
                }
                // The one-shot timer is cancelled after its task has run, and then the manager
                // drops this listener's timer entry.
                singleTimer.cancel();
                NotificationLogger.d("主动移除延迟刷新Timer对象 " + timer);
                NotificationKitManager.getInstance().removeTimer(listenName);
            }
        };
        try {
            // Throws IllegalStateException when singleTimer was already cancelled by an earlier
            // flush; that is only logged and no final state is posted.
            singleTimer.schedule(timerTask, 500);
        } catch (Exception e) {
            NotificationLogger.d(singleTimer + " 已经被取消过了");
        }
    }


    private TimerTask createTimerTask(final long mFreshInterval, final int speedMode,
                                      final NotificationListener listener, final NotificationProxy proxy, final Context context) {

        // The builder and manager are read from the proxy once, so every tick posts through the
        // same objects.
        Notification.Builder temp = null;
        NotificationManager tempNotificationManager = null;
        if (proxy != null) {
            temp = proxy.builder;
            tempNotificationManager = proxy.notificationManager;
        }

        final Notification.Builder builder = temp;
        final NotificationManager notificationManager = tempNotificationManager;

        // The stored title is read only while none is set and is then cleared in the store, so it
        // applies to this task and later tasks fall back to the default unless it is stored again.
        if (TextUtils.isEmpty(progressTitle)) {
            progressTitle = Utils.getSdkMgrStr("NOTIFICATION_PROGRESS_TITLE", "");
        }
        NotificationLogger.d("progressTitle: " + progressTitle);
        Utils.setSdkMgrStr("NOTIFICATION_PROGRESS_TITLE", "");
        NotificationLogger.d("Title: reset");

        return new TimerTask() {
            @Override
            public void run() {
                // Each tick starts from a cleared view and sets the bar, title and text again.
                proxy.notificationViewImp.clear();
                if (builder != null) {
                    JSONObject object = listener.onReceiveData();

                    final int code = object.optInt("code");
                    final long size = object.optLong("size");
                    final long bytes = object.optLong("bytes");
                    NotificationLogger.d("code: " + code + " size: " + size + " bytes " + bytes);
                    // The first tick records the start time used by speed mode 1.
                    if (duration == -1) {
                        duration = System.currentTimeMillis();
                    }
                    // A 0/0 ratio gives NaN, which fails the progress >= 0 check below, so that
                    // tick draws nothing; bytes above size are clamped to 100.
                    float progress = ((float) bytes / size) * 100;
                    String totalSize = NotificationUtils.getTransformSize(size);
                    String userSpeed;
                    switch (speedMode) {
                        case 3:
                            userSpeed = object.optString("user_speed"); //用户自定义的网速
                            break;
                        case 2:
                            if (preSize == -1) {
                                userSpeed = NotificationUtils.getInternetSpeed(0, bytes, mFreshInterval);
                            } else {
                                userSpeed = NotificationUtils.getInternetSpeed(preSize, bytes, mFreshInterval);
                            }
                            // Saved after use so the next tick compares only one interval's
                            // growth; for example, ticks at 2000 and then 5000 bytes pass 2000 and
                            // 5000 with mFreshInterval.
                            preSize = bytes;
                            break;
                        case 1:
                            userSpeed = NotificationUtils.getInternetSpeed(bytes, duration); //整个下载过程的平均网速
                            break;
                        default:
                            userSpeed = "0"; // 无网速
                    }
                    if (progress >= 0) {
                        if (progress > 100) {
                            progress = 100;
                        }
                        BigDecimal bg = new BigDecimal(progress);
                        // Rounded to one decimal, for example 33.333 becomes 33.3, before it is
                        // shown and saved as preProgress.
                        progress = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                        proxy.notificationViewImp.setProgressBar((int) progress);

                        if (!TextUtils.isEmpty(progressTitle)) {
                            proxy.notificationViewImp.setContentTitle(progressTitle);
                            NotificationLogger.d("setContentTitle: " + progressTitle);
                        } else {
                            proxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context,
                                    R.string.netease_notificationkit_sdk__download_describe));
                            NotificationLogger.d("setContentTitle: " + "正在后台下载游戏资源包");
                        }

                        if (!TextUtils.isEmpty(config.getProgressContentText())) {
                            proxy.notificationViewImp.setContentText(config.getProgressContentText());
                        } else {
                            proxy.notificationViewImp.setContentText(progress + "%-" + totalSize + "-" + userSpeed + "/S");
                        }

                        notificationManager.notify(Math.abs(NotificationUtils.hashCode(listenName)), builder.build());

                        Notification notification = builder.build();
                        notificationManager.notify(Math.abs(NotificationUtils.hashCode(listenName)), notification);
                        // The built notification is serialized only to log its size in bytes.
                        Parcel parcel = Parcel.obtain();
                        try {
                            notification.writeToParcel(parcel, 0);
                            NotificationLogger.d("Parcel size: " + parcel.dataSize() + " bytes");
                        } catch (Exception e) {
                            // the size is only logged, failures are ignored
                        }
                    }
                    // Only code 0 arms the end handling, and the end branch clears started, so it
                    // runs once per start.
                    if (code == 0) {
                        started = true;
                    } else if (code == 1 || code == 3) {
                        if (started) {
                            started = false;
                            preSize = -1;
                            duration = -1;
                            // The end state is drawn over what this tick already set, posted under
                            // the same id, and then the periodic timer is cancelled from inside
                            // its own task, which lets this run finish.
                            builder.setAutoCancel(true);
                            if (code == 3) {
                                if (!TextUtils.isEmpty(config.getPauseTitle())) {
                                    proxy.notificationViewImp.setContentTitle(config.getPauseTitle());
                                } else {
                                    proxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__action_pause_download));
                                }
                                if (!TextUtils.isEmpty(config.getPauseContentText())) {
                                    proxy.notificationViewImp.setContentText(config.getPauseContentText());
                                } else {
                                    // Shows the previous tick's values, for example "42.5%-"
                                    // followed by that tick's total-size text.
                                    proxy.notificationViewImp.setContentText(preProgress + "%-" + preTotalSize);
                                }
                            } else if (code == 1) {
                                if (!TextUtils.isEmpty(config.getFinishTitle())) {
                                    proxy.notificationViewImp.setContentTitle(config.getFinishTitle());
                                } else {
                                    proxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_finish));
                                }

                                if (!TextUtils.isEmpty(config.getFinishContentText())) {
                                    proxy.notificationViewImp.setContentText(config.getFinishContentText());
                                } else {
                                    proxy.notificationViewImp.setContentText(preProgress + "%-" + preTotalSize);
                                }

                                proxy.notificationViewImp.setButtonFinishState();
                            }
                            notificationManager.notify(Math.abs(NotificationUtils.hashCode(listenName)), builder.build());
                            timer.cancel();
                        }
                    } else if (code == -1) {
                        NotificationLogger.d("code: " + code);
                    }
                    // Saved even on the tick that ends the task, after the end texts have already
                    // used the earlier values.
                    preTotalSize = totalSize;
                    preProgress = progress;
                }
            }
        };
    }
}
