/*
 * Holds one analytics event and turns lists of events into the JSON array that gets uploaded.
 * toJsonArray drops invalid records, builds each event's flat field object with toJson, then has
 * toJsonWithRaw fold that object together with the record's raw info, where raw-info values win on
 * shared keys. The record's own rawInfo object is written into during this, so the serialized form
 * is that raw info with a rebuilt "raw_info" entry. Records built from only a key and segmentation
 * get their timestamp at construction, and the setters fill carrier, network type, VPN and install
 * time later.
 */
package com.netease.mcount.event;

import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.upload.ConfigHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单记录
 */
public class EventRecord {
    private String recordId;
    private String key;
    private long timestamp;
    private String carrier;
    private String networkType;
    private String vpn;
    private long installTime;
    /**
     * Public and may be null. getSegmentation substitutes an empty object, but toJson checks this
     * field directly to decide whether to emit "segmentation" at all.
     */
    public JSONObject segmentation;
    public JSONObject rawInfo;

    public EventRecord(String recordId, String key, long timestamp, String carrier, String networkType, String vpn, long installTime, JSONObject segmentation, JSONObject rawInfo) {
        this.recordId = recordId;
        this.key = key;
        this.timestamp = timestamp;
        this.carrier = carrier;
        this.networkType = networkType;
        this.vpn = vpn;
        this.installTime = installTime;
        this.segmentation = segmentation;
        this.rawInfo = rawInfo;
    }

    /**
     * Converts the tag map through CommonUtil.mapToJson and delegates to the key-and-segmentation
     * constructor.
     */
    public EventRecord(String key, HashMap<String, Object> tags) {
        this(key, CommonUtil.mapToJson(tags));
    }

    public EventRecord(String key, JSONObject segmentation) {
        this.key = key;
        // In this constructor recordId and rawInfo stay null and installTime stays zero.
        this.timestamp = CommonUtil.getCorrectedTimeMillis();
        this.segmentation = segmentation;
    }

    public static JSONArray toJsonArray(List<EventRecord> list, ConfigHolder configHolder) {
        // Null or empty input yields an empty array rather than null.
        if (list == null || list.size() == 0) {
            return new JSONArray();
        }
        JSONArray jSONArray = new JSONArray();
        for (EventRecord next : list) {
            // Records failing isValid are skipped silently, so the array can be shorter than the
            // list.
            if (isValid(next)) {
                jSONArray.put(toJsonWithRaw(next, configHolder));
            }
        }
        return jSONArray;
    }

    private static JSONObject toJson(EventRecord eventRecord, ConfigHolder configHolder) {
        JSONObject jSONObject = new JSONObject();
        if (eventRecord == null) {
            return jSONObject;
        }
        try {
            // Putting a null value with org.json removes the key, so a null carrier, network type
            // or VPN leaves that field out of the object.
            jSONObject.put("key", eventRecord.getKey());
            jSONObject.put("timestamp", eventRecord.getTimestamp());
            jSONObject.put("carrier", eventRecord.getCarrier());
            jSONObject.put("network_type", eventRecord.getNetworkType());
            jSONObject.put("vpn", eventRecord.getVpn());
            // Integer division truncates: an installTime of 1234567 becomes 1234.
            jSONObject.put("install_time", eventRecord.getInstallTime() / 1000);
            jSONObject.put("app_unique_id", configHolder.uploadPath);
            if (eventRecord.segmentation == null) {
                return jSONObject;
            }
            jSONObject.put("segmentation", eventRecord.getSegmentation());
            return jSONObject;
        } catch (Exception e2) {
            CommonUtil.logThrowable(e2);
            return jSONObject;
        }
    }

    private static boolean isValid(EventRecord eventRecord) {
        // A key of "  " trims to empty and is rejected, and a timestamp of zero or below is
        // rejected too.
        if (eventRecord == null || eventRecord.getKey() == null || eventRecord.getKey().trim().equals("") || eventRecord.getTimestamp() <= 0) {
            return false;
        }
        return true;
    }

    // Merges the event fields into the raw info's "raw_info" object and returns the raw info.
    private static JSONObject toJsonWithRaw(EventRecord eventRecord, ConfigHolder configHolder) {
        JSONObject optJSONObject;
        JSONObject jSONObject = new JSONObject();
        if (eventRecord == null) {
            return jSONObject;
        }
        // Event fields are put first, so same-named entries from raw_info overwrite them: raw_info
        // {"key":"x"} replaces the event's key with "x".
        JSONObject json = toJson(eventRecord, configHolder);
        try {
            // When rawInfo is null, a fresh object is returned and the merged result is not stored
            // on the record; otherwise the record's own object is modified below.
            JSONObject raw = eventRecord.getRawInfo();
            if (raw.has("raw_info")) {
                // getJSONObject throws if "raw_info" is not an object. That falls to the outer
                // catch, which returns an empty object that is still added to the array.
                optJSONObject = raw.getJSONObject("raw_info");
                Iterator<String> keys = optJSONObject.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    try {
                        json.put(next, optJSONObject.get(next));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Replaces any previous "raw_info" entry with the merged object.
            raw.put("raw_info", json);
            return raw;
        } catch (JSONException e) {
            CommonUtil.logThrowable(e);
            return jSONObject;
        }
    }

    public String getRecordId() {
        return this.recordId;
    }

    public void setInstallTime(long j) {
        this.installTime = j;
    }

    public void setCarrier(String str) {
        this.carrier = str;
    }

    public void setRawInfo(JSONObject jSONObject) {
        this.rawInfo = jSONObject;
    }

    public String getKey() {
        return this.key;
    }

    public void setNetworkType(String str) {
        this.networkType = str;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setVpn(String str) {
        this.vpn = str;
    }

    public String getCarrier() {
        return this.carrier;
    }

    public String getNetworkType() {
        return this.networkType;
    }

    public String getVpn() {
        return this.vpn;
    }

    public long getInstallTime() {
        return this.installTime;
    }

    public JSONObject getSegmentation() {
        JSONObject jSONObject = this.segmentation;
        return jSONObject == null ? new JSONObject() : jSONObject;
    }

    public JSONObject getRawInfo() {
        JSONObject jSONObject = this.rawInfo;
        return jSONObject == null ? new JSONObject() : jSONObject;
    }
}
