/*
 * Builds the JSON text of a download report from state held in process-wide singletons: the
 * current task handle from TaskHandleOp, device and app fields from DownloadInitInfo, device
 * probes from ReportUtil, file counts from DownloadListenerProxy and the split threshold from
 * ConfigProxy. ReportInfo is a lazily created singleton whose one method, getInfo, reads these
 * sources at call time, so a report reflects whatever the task handle holds at that moment. A
 * simple report carries identity, device, network and download-parameter fields. A full report
 * adds DNS results, timings, per-CDN speeds, completion counts and error tallies, most of them
 * grouped by channel and then by CDN index or domain first part.
 */
package com.netease.download.reporter;

import android.text.TextUtils;

import com.netease.download.config.ConfigProxy;
import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.downloader.TaskHandleOp;
import com.netease.download.listener.DownloadListenerProxy;
import com.netease.download.util.LogUtil;
import com.netease.download.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless report builder reached through getInstance. It keeps no report data of its own, so
 * repeated calls to getInfo rebuild the report from the task handle each time.
 */
public class ReportInfo {
    private static final String TAG = "ReportInfo_new";
    /**
     * Holds the single instance, created on the first getInstance call and reused after that.
     */
    private static ReportInfo sReportInfo_new;

    /**
     * Private so that instances come only from getInstance.
     */
    private ReportInfo() {
        super();
    }

    /**
     * Creates the instance on first use and returns the same object on every later call.
     */
    public static ReportInfo getInstance() {
        if (sReportInfo_new == null) {
            sReportInfo_new = new ReportInfo();
        }
        return sReportInfo_new;
    }

    /**
     * Returns the report as a JSON string, built in one pass in a fixed order. When
     * isSimpleInfoReport is true, only the fields before the branch below are written. Any
     * exception is caught at the end, so the caller still gets a string holding every field put
     * before the failure, possibly just "{}".
     */
    public String getInfo(final boolean isSimpleInfoReport) {
        final JSONObject retJsonObj = new JSONObject();
        try {
            // Session id and orbit id come from the task handle, while transid and udid come from
            // the init info, so both singletons must be set up before a report is asked for.
            retJsonObj.put("sessionid", TaskHandleOp.getInstance().getTaskHandle().getSessionid());
            retJsonObj.put("transid", DownloadInitInfo.getInstances().getmTransid());
            retJsonObj.put("udid", DownloadInitInfo.getInstances().getmUdid());
            retJsonObj.put("orbit_id", TaskHandleOp.getInstance().getTaskHandle().getNtesOrbitId());

            retJsonObj.put("os_name", DownloadInitInfo.getInstances().getmOsName());
            retJsonObj.put("os_ver", DownloadInitInfo.getInstances().getmOsVer());
            retJsonObj.put("mobile_type", DownloadInitInfo.getInstances().getmMobileType());
            // CPU model and clock speed are read through ReportUtil at report time rather than
            // taken from stored init info.
            retJsonObj.put("cpu_model", ReportUtil.getInstances().getCpuModel());
            retJsonObj.put("cpu_clockspeed", ReportUtil.getInstances().getCpuClockspeed());

            retJsonObj.put("timezone", DownloadInitInfo.getInstances().getmTimeZone());
            retJsonObj.put("areazone", DownloadInitInfo.getInstances().getmAreaZone());

            // The network type and signal are sampled now, while lost and switch counts come from
            // the task handle's record of this run.
            retJsonObj.put("network", ReportUtil.getInstances().getNetworkType());
            retJsonObj.put("network_isp", DownloadInitInfo.getInstances().getmImsi());
            retJsonObj.put("network_signal", ReportUtil.getInstances().getNetworkSignal());
            retJsonObj.put("network_lost", TaskHandleOp.getInstance().getTaskHandle().getNetworkLost());
            retJsonObj.put("network_switch", TaskHandleOp.getInstance().getTaskHandle().getNetworkSwitch());

            retJsonObj.put("app_channel", DownloadInitInfo.getInstances().getmAppChannel());
            // The SDK version field is a fixed literal here, not a value read from init info.
            retJsonObj.put("udt_ver", "2.8.2");
            retJsonObj.put("project", DownloadInitInfo.getInstances().getProjectId());

            retJsonObj.put("dl_params_threadnum", TaskHandleOp.getInstance().getTaskHandle().getThreadnum());
            retJsonObj.put("dl_params_downloadid", TaskHandleOp.getInstance().getTaskHandle().getDownloadId());
            // Boolean parameters are concatenated with an empty string, so the JSON holds the
            // strings "true" or "false" rather than JSON booleans.
            retJsonObj.put("dl_params_wifionly", TaskHandleOp.getInstance().getTaskHandle().isWifiOnly() + "");
            retJsonObj.put("dl_params_oversea", TaskHandleOp.getInstance().getTaskHandle().getOverSea());
            retJsonObj.put("dl_params_isrenew", TaskHandleOp.getInstance().getTaskHandle().isRenew() + "");
            retJsonObj.put("dl_params_mergemode", TaskHandleOp.getInstance().getTaskHandle().isMergeMode() + "");
            retJsonObj.put("dl_params_mergespace", TaskHandleOp.getInstance().getTaskHandle().getMergeSpace());
            retJsonObj.put("dl_params_mergemax", TaskHandleOp.getInstance().getTaskHandle().getMergeMax());
            retJsonObj.put("dl_params_type", TaskHandleOp.getInstance().getTaskHandle().getType());
            // The file count comes from the static total in DownloadListenerProxy, not from the
            // task handle. The same total is the divisor for complete_rate further down.
            retJsonObj.put("dl_files", DownloadListenerProxy.getmTotalFileCount());
            retJsonObj.put("dl_sizes", TaskHandleOp.getInstance().getTaskHandle().getTaskAllSizes());
            retJsonObj.put("dl_type", TaskHandleOp.getInstance().getTaskHandle().getChannel1());
            retJsonObj.put("status", TaskHandleOp.getInstance().getTaskHandle().getStatus());
            retJsonObj.put("testlog", TaskHandleOp.getInstance().getTaskHandle().getLogTest());
            // Everything from here to the end of the try block is written only for the full
            // report.
            if (!isSimpleInfoReport) {
                retJsonObj.put("dl_params_split", ConfigProxy.getInstances()
                        .getmConfigParams().mSplitThreshold);

                // localdns_ips // gph,gdl,update
                HashMap<String, JSONArray> localDnsIpMap = TaskHandleOp.getInstance().getTaskHandle()
                        .getChannelDnsIpMap();
                // Output shape is channel -> (CDN index or domain first part) -> IP array. This
                // object is written even when the map is null or empty, giving "localdns_ips": {}.
                JSONObject localDnsIpsObj = new JSONObject();
                if (localDnsIpMap != null && !localDnsIpMap.isEmpty()) {
                    for (Map.Entry<String, JSONArray> entry : localDnsIpMap.entrySet()) {
                        // Only keys whose parsed channel is exactly gph, gdl or update are
                        // reported. Keys with an empty or different channel are skipped.
                        String channel = Util.parseChannel(entry.getKey());
                        if ((!TextUtils.isEmpty(channel))) {
                            if ("gph".equals(channel)
                                    || "gdl".equals(channel)
                                    || "update".equals(channel)) {
                                JSONObject tmpJsonObj = null;
                                if (!TextUtils.isEmpty(channel)) {
                                    // Reusing the object already stored for this channel lets
                                    // several keys of the same channel collect under one channel
                                    // entry instead of replacing each other.
                                    if (localDnsIpsObj.has(channel)) {
                                        tmpJsonObj = localDnsIpsObj.getJSONObject(channel);
                                    } else {
                                        tmpJsonObj = new JSONObject();
                                    }
                                }
                                // A CDN index of "-1" makes the code fall back to the first part
                                // of the key's domain as the inner key. If two keys map to the
                                // same inner key within one channel, the later one in map order
                                // wins.
                                String cdnIndex = Util.getCdnIndex(entry.getKey());
                                if (!"-1".equals(cdnIndex)) {
                                    tmpJsonObj.put(cdnIndex, entry.getValue());
                                } else {
                                    tmpJsonObj.put(Util.getDomainFirstPart(entry.getKey()),
                                            entry.getValue());
                                }
                                // Putting the channel object back is needed the first time, when
                                // it was newly created. On later passes it just stores the same
                                // reference again.
                                localDnsIpsObj.put(channel, tmpJsonObj);
                            }
                        }
                    }
                }
                retJsonObj.put("localdns_ips", localDnsIpsObj);


                // localdns_time
                HashMap<String, Long> localDnsTimeMap = TaskHandleOp.getInstance().getTaskHandle()
                        .getChannelDnsCostTimeMap();
                // Same channel -> inner-key nesting as localdns_ips, but holding DNS cost times
                // instead of IP arrays. It is also written even when empty.
                JSONObject localDnsTimeJsonObj = new JSONObject();
                // Sums the local DNS times of the accepted channels. It is read again when
                // dl_task_cost.dns is written, so this loop must run before that step.
                long totalTime = 0;
                if (localDnsTimeMap != null && !localDnsTimeMap.isEmpty()) {
                    for (Map.Entry<String, Long> entry : localDnsTimeMap.entrySet()) {
                        String channel = Util.parseChannel(entry.getKey());
                        if ((!TextUtils.isEmpty(channel))
                                && ("gph".equals(channel)
                                || "gdl".equals(channel)
                                || "update".equals(channel))) {
                            JSONObject tmpJsonObj = null;
                            if (localDnsTimeJsonObj.has(channel)) {
                                tmpJsonObj = localDnsTimeJsonObj.getJSONObject(channel);
                            } else {
                                tmpJsonObj = new JSONObject();
                            }
                            String cdnIndex = Util.getCdnIndex(entry.getKey());
                            if (!"-1".equals(cdnIndex)) {
                                tmpJsonObj.put(cdnIndex, entry.getValue());
                            } else {
                                tmpJsonObj.put(Util.getDomainFirstPart(entry.getKey()),
                                        entry.getValue());
                            }
                            // Only entries that passed the channel filter add to the total. For
                            // example, gdl 30 and update 20 give totalTime 50, and an entry for
                            // any other channel adds nothing.
                            totalTime += entry.getValue();
                            localDnsTimeJsonObj.put(channel, tmpJsonObj);
                        }
                    }
                }
                retJsonObj.put("localdns_time", localDnsTimeJsonObj);

                // httpdns
                retJsonObj.put("httpdns", TaskHandleOp.getInstance().getTaskHandle().isIsHttpdns());
                // httpdns_ips
                HashMap<String, JSONArray> httpDnsIpMap = TaskHandleOp.getInstance().getTaskHandle()
                        .getChannelHttpdnsIpMap();
                // Unlike the local DNS maps, there is no gph/gdl/update filter here, so every
                // parsed channel is kept. The httpdns_ips key is left out entirely when the map is
                // null or empty.
                if (httpDnsIpMap != null && !httpDnsIpMap.isEmpty()) {
                    JSONObject httpDnsIpsObj = new JSONObject();
                    for (Map.Entry<String, JSONArray> entry : httpDnsIpMap.entrySet()) {
                        String channel = Util.parseChannel(entry.getKey());
                        JSONObject tmpJsonObj = null;
                        if (!TextUtils.isEmpty(channel)) {
                            if (httpDnsIpsObj.has(channel)) {
                                tmpJsonObj = httpDnsIpsObj.getJSONObject(channel);
                            } else {
                                tmpJsonObj = new JSONObject();
                            }
                        }
                        String cdnIndex = Util.getCdnIndex(entry.getKey());
                        if (!"-1".equals(cdnIndex)) {
                            tmpJsonObj.put(cdnIndex, entry.getValue());
                        } else {
                            tmpJsonObj.put(Util.getDomainFirstPart(entry.getKey()),
                                    entry.getValue());
                        }
                        httpDnsIpsObj.put(channel, tmpJsonObj);
                    }
                    retJsonObj.put("httpdns_ips", httpDnsIpsObj);
                }

                // US symbols fix the decimal separator as '.', which Double.parseDouble needs.
                // Under a locale that writes a comma, the parse would throw and the rest of the
                // report would be dropped.
                DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                // A file total of zero skips the division and reports 0.
                if (DownloadListenerProxy.getmTotalFileCount() != 0) {
                    // The cast makes this a float division. For example, 3 successes of 4 files
                    // gives 0.75 * 100 = 75.0, formatted as "75.00" and stored as 75.0.
                    retJsonObj.put("complete_rate", Double.parseDouble(decimalFormat
                            .format((float) TaskHandleOp.getInstance().getTaskHandle()
                                    .getTaskFileSuccessCount()
                                    / DownloadListenerProxy.getmTotalFileCount() * 100.f)));
                } else {
                    retJsonObj.put("complete_rate", 0.f);
                }

                // dl_merge_rate
                DecimalFormat decimalFormat2 = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.US));
                retJsonObj.put("dl_merge_rate", Double.parseDouble(
                        decimalFormat2.format(TaskHandleOp.getInstance().getTaskHandle().getMergeRate())));
                // dl_task_files
                JSONObject taskFilesJsonObject = new JSONObject();

                // The two branches differ only in the counters behind transfer, finish and
                // verify_error. Merge mode reads the merge-file counters, and normal mode reads
                // the per-file core counters.
                if (TaskHandleOp.getInstance().getTaskHandle().isMergeMode()) {
                    taskFilesJsonObject.put("total", DownloadListenerProxy.getmTotalFileCount());
                    taskFilesJsonObject.put("validate", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileHasSuccessCount());
                    taskFilesJsonObject.put("request", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreCount());
                    taskFilesJsonObject.put("transfer", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreMergeFileCount());
                    taskFilesJsonObject.put("request_error", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreFailCount());
                    // finish adds files verified in this run to files that already counted as
                    // successful. For example, 2 newly verified plus 3 already valid gives 5.
                    taskFilesJsonObject.put("finish", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreMergeFileVerifySuccessCount()
                            + TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
                    taskFilesJsonObject.put("verify_error", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreMergeFileVerifyFailCount());
                } else {
                    taskFilesJsonObject.put("total", DownloadListenerProxy.getmTotalFileCount());
                    taskFilesJsonObject.put("validate", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileHasSuccessCount());
                    taskFilesJsonObject.put("request", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreCount());
                    taskFilesJsonObject.put("transfer", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreSuccessCount());
                    taskFilesJsonObject.put("request_error", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreFailCount());
                    taskFilesJsonObject.put("finish", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreVerifySuccessCount()
                            + TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
                    taskFilesJsonObject.put("verify_error", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreVerifyFailCount());
                }

                retJsonObj.put("dl_task_files", taskFilesJsonObject);

                // dl_task_sizes
                JSONObject taskSizesJsonObject = new JSONObject();
                // total always uses the merge-all size, in both modes. Only finish switches
                // between the merge-file and per-file verified sizes.
                taskSizesJsonObject.put("total", TaskHandleOp.getInstance().getTaskHandle()
                        .getTaskMergeAllSizes());
                taskSizesJsonObject.put("transfer", TaskHandleOp.getInstance().getTaskHandle()
                        .getTaskCurTimeDownloadSizes());
                if (TaskHandleOp.getInstance().getTaskHandle().isMergeMode()) {
                    taskSizesJsonObject.put("finish", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskDownloadMergeFileVerifySizes());
                } else {
                    taskSizesJsonObject.put("finish", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskDownloadFileVerifySizes());
                }
                retJsonObj.put("dl_task_sizes", taskSizesJsonObject);

                // dl_task_cost
                JSONObject taskCostJsonObject = new JSONObject();
                // Every cost is an end timestamp minus a start timestamp from the task handle, so
                // it is only meaningful once both have been recorded.
                taskCostJsonObject.put("total", TaskHandleOp.getInstance().getTaskHandle()
                        .getTimeToEndTask() - TaskHandleOp.getInstance().getTaskHandle()
                        .getTimeToStartTask());




                // HTTPDNS start and finish are read here but only used when dl_task_cost.dns is
                // written below.
                long dnsFinishTime = TaskHandleOp.getInstance().getTaskHandle()
                        .getTimeToFinishHTTPDNS();
                long dnsStartTime = TaskHandleOp.getInstance().getTaskHandle()
                        .getTimeToStartHTTPDNS();
                taskCostJsonObject.put("params", TaskHandleOp.getInstance().getTaskHandle()
                        .getTimeToFinishParseParams()
                        - TaskHandleOp.getInstance().getTaskHandle().getTimeToStartParseParams());
                // download
                HashMap<String, Long> channelDownloadCostTimeMap = TaskHandleOp.getInstance()
                        .getTaskHandle().getChannelDownloadCostTimeMap();
                // Unlike the DNS objects, download costs are not nested per channel. Entries from
                // gph, gdl and update share one flat object, so the same CDN index in two channels
                // leaves only the later value.
                JSONObject downloadJsonObject = new JSONObject();
                if (channelDownloadCostTimeMap != null && !channelDownloadCostTimeMap.isEmpty()) {
                    for (Map.Entry<String, Long> entry : channelDownloadCostTimeMap.entrySet()) {
                        String channel = Util.parseChannel(entry.getKey());
                        if ((!TextUtils.isEmpty(channel))) {
                            if ("gph".equals(channel)
                                    || "gdl".equals(channel)
                                    || "update".equals(channel)) {
                                String cdnIndex = Util.getCdnIndex(entry.getKey());
                                if (!"-1".equals(cdnIndex)) {
                                    downloadJsonObject.put(cdnIndex, entry.getValue());
                                } else {
                                    downloadJsonObject.put(Util.getDomainFirstPart(entry.getKey()),
                                            entry.getValue());
                                }
                            }
                        }
                    }
                }
                // DNS cost is the local DNS total plus the HTTPDNS span. For example, totalTime 50
                // and an HTTPDNS span from 100 to 160 give 110.
                taskCostJsonObject.put("dns", totalTime + (dnsFinishTime - dnsStartTime));
                taskCostJsonObject.put("download", downloadJsonObject);
                retJsonObj.put("dl_task_cost", taskCostJsonObject);

                // dl_task_speed


                HashMap<String, JSONArray> channelSpeedMap = TaskHandleOp.getInstance()
                        .getTaskHandle().getChannelSpeedMap();
                // dl_task_speed is written only when at least one channel has recorded speeds.
                if (channelSpeedMap != null && !channelSpeedMap.isEmpty()) {
                    JSONObject taskSpeedJsonObject = new JSONObject();
                    // Overall speed is the task size divided by 1024, over the elapsed time
                    // divided by 1000, truncated to a long. For example, size 2,048,000 over 4000
                    // gives 2000 / 4 = 500.
                    taskSpeedJsonObject.put("total",
                            (long) (TaskHandleOp
                                    .getInstance().getTaskHandle().getTaskAllSizes() * 1.0 / 1024.0
                                    / ((TaskHandleOp.getInstance().getTaskHandle()
                                    .getTimeToEndTask() - TaskHandleOp.getInstance()
                                    .getTaskHandle().mTimeToStartTask)
                                    * 1.0 / 1000.0)));
                    // Declared outside the loop because each entry's array length is also the
                    // divisor for its average.
                    JSONArray jsonArray = null;
                    for (Map.Entry<String, JSONArray> entry : channelSpeedMap.entrySet()) {
                        jsonArray = entry.getValue();
                        // speed statistics are computed per channel entry
                        long maxSpeed = -1;
                        long minSpeed = 1024 * 1024 * 1024;// 1024M
                        long totalSpeed = 0;
                        JSONObject maxJsonObj = null;
                        JSONObject minJsonObj = null;
                        JSONObject avgJsonObj = null;
                        // Samples are scanned only for a non-null key with a non-empty array. For
                        // speeds 100, 300 and 200, this gives max 300, min 100 and a total of 600.
                        if (entry.getKey() != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                long curSpeed = jsonArray.getLong(i);
                                if (curSpeed > maxSpeed) {
                                    maxSpeed = curSpeed;
                                }
                                if (curSpeed < minSpeed) {
                                    minSpeed = curSpeed;
                                }
                                totalSpeed += curSpeed;
                            }
                        }
                        // The max, min and avg objects are shared across all entries and keyed by
                        // CDN index or domain first part. Like the download costs, this gives a
                        // flat layout rather than a per-channel one.
                        if (taskSpeedJsonObject.has("max")) {
                            maxJsonObj = taskSpeedJsonObject.getJSONObject("max");
                        } else {
                            maxJsonObj = new JSONObject();
                        }
                        if (taskSpeedJsonObject.has("min")) {
                            minJsonObj = taskSpeedJsonObject.getJSONObject("min");
                        } else {
                            minJsonObj = new JSONObject();
                        }
                        if (taskSpeedJsonObject.has("avg")) {
                            avgJsonObj = taskSpeedJsonObject.getJSONObject("avg");
                        } else {
                            avgJsonObj = new JSONObject();
                        }
                        String cdnIndex = Util.getCdnIndex(entry.getKey());
                        if (!"-1".equals(cdnIndex)) {
                            if (maxJsonObj != null)
                                maxJsonObj.put(cdnIndex, maxSpeed);
                            if (minJsonObj != null) {
                                minJsonObj.put(cdnIndex, minSpeed);
                            }
                            if (avgJsonObj != null) {
                                // Integer division truncates the average. For example, a total of
                                // 600 over 3 samples gives 200, and 700 over 3 gives 233.
                                avgJsonObj.put(cdnIndex, totalSpeed / jsonArray.length());
                            }
                        } else {
                            if (maxJsonObj != null) {
                                maxJsonObj.put(Util.getDomainFirstPart(entry.getKey()), maxSpeed);
                            }
                            if (minJsonObj != null) {
                                minJsonObj.put(Util.getDomainFirstPart(entry.getKey()), minSpeed);
                            }
                            if (avgJsonObj != null) {
                                avgJsonObj.put(Util.getDomainFirstPart(entry.getKey()),
                                        totalSpeed / jsonArray.length());
                            }
                        }
                        // Putting the three objects back each time keeps the report current, since
                        // they may have just been created for the first entry.
                        taskSpeedJsonObject.put("max", maxJsonObj);
                        taskSpeedJsonObject.put("min", minJsonObj);
                        taskSpeedJsonObject.put("avg", avgJsonObj);
                    }
                    retJsonObj.put("dl_task_speed", taskSpeedJsonObject);
                }

                // The removed_ip flag is always written in a full report, while removed_ips below
                // appears only when the map has entries. That map is filtered and nested the same
                // way as localdns_ips.
                retJsonObj.put("removed_ip", TaskHandleOp.getInstance().getTaskHandle().isRemoveIp());
                HashMap<String, JSONArray> removeIpMap = TaskHandleOp.getInstance().getTaskHandle()
                        .getRemoveIpsMap();
                if (removeIpMap != null && !removeIpMap.isEmpty()) {
                    JSONObject removeIpsObj = new JSONObject();
                    for (Map.Entry<String, JSONArray> entry : removeIpMap.entrySet()) {
                        String channel = Util.parseChannel(entry.getKey());
                        if ((!TextUtils.isEmpty(channel))) {
                            if ("gph".equals(channel)
                                    || "gdl".equals(channel)
                                    || "update".equals(channel)) {
                                JSONObject tmpJsonObj = null;
                                if (!TextUtils.isEmpty(channel)) {
                                    if (removeIpsObj.has(channel)) {
                                        tmpJsonObj = removeIpsObj.getJSONObject(channel);
                                    } else {
                                        tmpJsonObj = new JSONObject();
                                    }
                                }
                                String cdnIndex = Util.getCdnIndex(entry.getKey());
                                if (!"-1".equals(cdnIndex)) {
                                    tmpJsonObj.put(cdnIndex, entry.getValue());
                                } else {
                                    tmpJsonObj.put(Util.getDomainFirstPart(entry.getKey()),
                                            entry.getValue());
                                }
                                removeIpsObj.put(channel, tmpJsonObj);
                            }
                        }
                    }
                    retJsonObj.put("removed_ips", removeIpsObj);
                }

                // retcode_num
                // successful files are counted under key "0"
                HashMap<Integer, Long> taskFailCodeMap = TaskHandleOp.getInstance().getTaskHandle()
                        .getTaskFailCodeMap();

                if (taskFailCodeMap != null && !taskFailCodeMap.isEmpty()) {
                    // retcode_num is written only when at least one failure code has been
                    // recorded. In that case the success count under "0" goes in first, so a
                    // failure entry keyed 0 would replace it.
                    JSONObject retCodeJsonObj = new JSONObject();
                    retCodeJsonObj.put("0", TaskHandleOp.getInstance().getTaskHandle()
                            .mTaskFileSuccessCount);
                    for (Map.Entry<Integer, Long> entry : taskFailCodeMap.entrySet()) {
                        // Integer codes become string keys, for example code 5 -> "5".
                        retCodeJsonObj.put("" + entry.getKey(),
                                entry.getValue());
                    }
                    // A non-zero cancel count is written under "12" after the loop, replacing any
                    // count the failure map held for that code.
                    if (TaskHandleOp.getInstance().getTaskHandle().getTaskFailCancelCodeCount() != 0) {
                        retCodeJsonObj.put("12",
                                TaskHandleOp.getInstance().getTaskHandle().getTaskFailCancelCodeCount());
                    }
                    retJsonObj.put("retcode_num", retCodeJsonObj);
                }

                // httpcode_num
                HashMap<Integer, Long> httpCodeMap = TaskHandleOp.getInstance().getTaskHandle()
                        .getHttpFailMap();

                if (httpCodeMap != null && !httpCodeMap.isEmpty()) {
                    JSONObject httpCodeJsonObj = new JSONObject();
                    // total comes from a separate fail counter on the task handle, not from the
                    // sum of the per-code entries below.
                    httpCodeJsonObj.put("total", TaskHandleOp.getInstance().getTaskHandle()
                            .getHttpFailCount());
                    for (Map.Entry<Integer, Long> entry : httpCodeMap.entrySet()) {
                        httpCodeJsonObj.put("" + entry.getKey(),
                                entry.getValue());
                    }
                    retJsonObj.put("httpcode_num", httpCodeJsonObj);
                }

                // errcode_xx_files
                HashMap<Integer, JSONArray> taskFileInfoMap = TaskHandleOp.getInstance()
                        .getTaskHandle().getTaskFailFileInfoMap();
                if (taskFileInfoMap != null && taskFileInfoMap.size() > 0) {
                    for (Map.Entry<Integer, JSONArray> entry : taskFileInfoMap.entrySet()) {
                        // Each failure code becomes its own top-level field. For example, code 5
                        // yields "errcode_5_files" holding that code's file info array.
                        retJsonObj.put("errcode_" + entry.getKey() + "_files",
                                entry.getValue());
                    }
                }

                // httpcode_xx_files
                HashMap<Integer, JSONArray> httpFileInfoMap = TaskHandleOp.getInstance()
                        .getTaskHandle().getHttpFailFileNameMap();
                if (httpFileInfoMap != null && httpFileInfoMap.size() > 0) {
                    for (Map.Entry<Integer, JSONArray> entry : httpFileInfoMap.entrySet()) {
                        // The HTTP failures follow the same pattern. For example, status 404
                        // yields "httpcode_404_files".
                        retJsonObj.put("httpcode_" + entry.getKey() + "_files",
                                entry.getValue());
                    }
                }
                // Written last and only in the full report, using key names defined in KeyConst.
                retJsonObj.put(KeyConst.KEY_UNISDK_VER, DownloadInitInfo.getInstances().getmUnisdkVersion());
                retJsonObj.put(KeyConst.KEY_UNI_CHANNEL_VER, DownloadInitInfo.getInstances().getmUnisdkChannelVersion());
            }
        } catch (Exception e) {
            // One catch covers the whole build, so a failure at any step is only logged and the
            // JSON collected so far is still returned.
            LogUtil.i(TAG, "ReportInfo_new [getInfo] Exception=" + e.toString());
            e.printStackTrace();
        }
        // Serialized once at the end. Key order in the string depends on JSONObject, not on the
        // order the fields were put.
        return retJsonObj.toString();
    }

}
