/*
 * Runs periodic upload ticks for each key/channel pair on one shared single-thread scheduled
 * executor, so ticks for different pairs never run at the same time. startTask schedules onTick to
 * run at once and then every uploadInterval milliseconds. Each tick either cancels the task when
 * the queue is empty or calls LogUploader.uploadLogs. alarmTask holds the running future.
 * startTask and scheduleTask do nothing while it is set, so each instance has at most one periodic
 * task until cancelTask clears it.
 */
package com.netease.mcount.upload;

import android.content.Context;

import com.netease.mcount.util.CommonUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UploadScheduler {

    /**
     * Every instance shares this one thread, so a long tick delays the ticks of every other
     * key/channel pair.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private final String appKey;
    private final String channel;
    private volatile Future<?> alarmTask;
    private static final Map<String, UploadScheduler> instances = new ConcurrentHashMap<String, UploadScheduler>();

    public static UploadScheduler getInstance(String appKey, String channel) {
        String key = CommonUtil.joinWithUnderscore(appKey, channel);
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key))
                    instances.put(key, new UploadScheduler(appKey, channel));
            }
        }
        return instances.get(key);
    }

    private UploadScheduler(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
    }

    /**
     * Unlike startTask, the first run here waits a full interval. Does nothing while alarmTask is
     * set.
     */
    private synchronized void scheduleTask(final Context context, long interval) {
        if (alarmTask != null)
            return;
        CommonUtil.logDebugTagged(appKey, channel, "setAlarmTask is called! ");
        try {
            alarmTask = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onTick(context);
                }
            }, interval, interval, TimeUnit.MILLISECONDS);
        } catch (Throwable throwable) {
            CommonUtil.logThrowable(throwable);
        }
    }

    private void onTick(Context context) {
        boolean uploadOnlyWifi = ConfigHolder.getInstance(appKey, channel).loadConfig(context).uploadOnlyWifi;
        long uploadInterval = ConfigHolder.getInstance(appKey, channel).loadConfig(context).uploadInterval;
        // An empty queue stops the periodic task, and ticks resume only after a later startTask.
        if (LogUploader.isQueueEmpty(context, appKey, channel))
            getInstance(appKey, channel).cancelTask(context);
        else {
            LogUploader.uploadLogs(context, appKey, channel, uploadOnlyWifi);
            // The tick runs from the task held in alarmTask, so this call normally returns at
            // once. It schedules a new task only if alarmTask was cleared in the meantime.
            getInstance(appKey, channel).scheduleTask(context, uploadInterval);
        }
    }

    public synchronized void startTask(final Context context) {
        if (alarmTask != null)
            return;
        CommonUtil.logDebugTagged(appKey, channel, "startAlarmTask is called! ");
        try {
            // Read once here, so later changes to uploadInterval do not alter the period of a task
            // that is already running.
            final long uploadInterval = ConfigHolder.getInstance(appKey, channel).loadConfig(context).uploadInterval;
            alarmTask = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onTick(context);
                }
            }, 0, uploadInterval, TimeUnit.MILLISECONDS);
        } catch (Throwable throwable) {
            CommonUtil.logThrowable(throwable);
        }
    }

    public synchronized void cancelTask(Context context) {
        CommonUtil.logDebugTagged(appKey, channel, "cancelAlarmTask is called! ");
        try {
            if (alarmTask != null) {
                // cancel(true) may interrupt a tick in progress. Clearing the field lets startTask
                // or scheduleTask create a new task.
                alarmTask.cancel(true);
                alarmTask = null;
            }
        } catch (Throwable throwable) {
            CommonUtil.logThrowable(throwable);
        }
    }

}
