/*
 * Manages the local EventStore queue for one key/channel pair, driven by the UploadConfig from
 * ConfigHolder. saveLog inserts an event and trims the store to maxCacheItems. uploadLogs first
 * drops events older than expireTime seconds, then takes up to maxItemsPerRound events. It walks
 * them in slices of uploadBatch, building a ClientLogRequest with each slice before deleting that
 * slice from the store. removeExcludedEvents clears everything when uploads are disabled, and
 * otherwise drops expired events and those matching excluded keys. uploadLogs, uploadLogsAsync and
 * saveLog are synchronized on the class, so they never overlap, even across keys.
 */
package com.netease.mcount.upload;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.event.EventRecord;
import com.netease.mcount.event.database.EventStore;
import com.netease.mcount.request.ClientLogRequest;
import com.netease.mcount.request.RequestException;
import com.netease.mcount.util.CommonUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class LogUploader {

    public synchronized static void uploadLogs(Context context, String appKey, String channel, boolean uploadOnlyWifi) {
        if (uploadOnlyWifi && !CommonUtil.isWifiNetwork(context)) {
            CommonUtil.logDebugTagged(appKey, channel, "logs can only be uploaded in wifi.");
            return;
        }

        // expireTime is in seconds. With the default of 86400, the cut-off is 24 hours before the
        // corrected current time.
        long expiredStartTime = CommonUtil.getCorrectedTimeMillis() - ConfigHolder.getInstance(appKey, channel).loadConfig(context).expireTime * 1000;
        EventStore.getInstance(context, appKey, channel).deleteEventsBefore(expiredStartTime);

        int maxItemsPerRound = ConfigHolder.getInstance(appKey, channel).loadConfig(context).maxItemsPerRound;
        List<EventRecord> records = EventStore.getInstance(context, appKey, channel).queryEvents(maxItemsPerRound);
        // When the query returns no rows, the store is cleared outright.
        if (records == null || records.size() == 0) {
            EventStore.getInstance(context, appKey, channel).deleteAllEvents();
            return;
        }

        //  batch upload
        int total = records.size();
        int uploadBatch = ConfigHolder.getInstance(appKey, channel).loadConfig(context).uploadBatch;
        // For example, 45 records with an uploadBatch of 20 give the slices [0,20), [20,40) and
        // [40,45). uploadBatch must be positive, or i never advances.
        for (int i = 0; i < total; i += uploadBatch) {
            try {
                List<EventRecord> subList = records.subList(i, Math.min(i + uploadBatch, total));
                ClientLogRequest request = new ClientLogRequest(context, appKey, channel);
                request.setEvents(subList);
                // A slice is deleted only if building the request and setting its events did not
                // throw. A failing slice stays stored for a later round, and later slices are
                // still tried.
                EventStore.getInstance(context, appKey, channel).deleteEvents(subList);
            } catch (RequestException ace) {
                CommonUtil.logDebugTagged(appKey, channel, "uploadLogs: ApiCallException: " + ace.getReason());
            } catch (Exception e) {
                CommonUtil.logThrowable(e);
            }
        }
    }

    public synchronized static void uploadLogsAsync(ExecutorService executor, final Context context, final String appKey, final String channel, final boolean uploadOnlyWifi) {
        Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
                uploadLogs(context, appKey, channel, uploadOnlyWifi);
            }
        };
        // With a null executor, the task is dropped without running.
        if (executor != null)
            executor.submit(uploadTask);
    }

    public static boolean isQueueEmpty(Context context, String appKey, String channel) {
        return EventStore.getInstance(context, appKey, channel).countEvents() <= 0;
    }

    public synchronized static boolean saveLog(Context context, String appKey, String channel, EventRecord apiEvent) {
        boolean result = true;
        try {
            EventStore.getInstance(context, appKey, channel).insertEvent(apiEvent);
            // For example, a maxCacheItems of 1000 with 1003 events stored after the insert gives
            // an overflow of 3 for trimEvents.
            long overflow = EventStore.getInstance(context, appKey, channel).countEvents() - ConfigHolder.getInstance(appKey, channel).loadConfig(context).maxCacheItems;
            if (overflow > 0)
                EventStore.getInstance(context, appKey, channel).trimEvents(overflow);
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
            // Any failure yields false, including one during trimming after a successful insert.
            result = false;
        }
        return result;
    }

    public static void removeExcludedEvents(Context context, String appKey, String channel) {
        UploadConfig uploadConfig = ConfigHolder.getInstance(appKey, channel).loadConfig(context);
        if (!uploadConfig.enabled) {
            EventStore.getInstance(context, appKey, channel).deleteAllEvents();
            return;
        }

        long expiredStartTime = CommonUtil.getCorrectedTimeMillis() - uploadConfig.expireTime * 1000;
        EventStore.getInstance(context, appKey, channel).deleteEventsBefore(expiredStartTime);

        List<String> excludeKeys = uploadConfig.excludeKeys;
        // Null or empty lists do nothing, and blank entries are skipped; each other key removes
        // its matching events.
        if (excludeKeys != null && !excludeKeys.isEmpty())
            for (String event : excludeKeys)
                if (!TextUtils.isEmpty(event))
                    EventStore.getInstance(context, appKey, channel).deleteEventsByKey(event);
    }

}
