/*
 * Carries an error or notice for the user: a numeric code, the message text, how it is presented
 * (a dialog or nothing), an extra string, integer tags and an optional JSON snapshot kept as text.
 * The shorter constructors all pass through the five-argument one, which applies the code-specific
 * rule that drops the message; the isCode helpers and toJsonObject read the stored values.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class AlertInfo implements Serializable {
    public int code;
    public String message;
    public AlerterType alerter;
    public String extra;
    public String displayMessage;
    public ArrayList<Integer> tags = new ArrayList<Integer>();

    /**
     * Stored as text rather than a JSONObject, which is not Serializable, so the whole object
     * stays serializable; toJsonObject parses it back on demand.
     */
    public String json;

    public AlertInfo() {
        this(10001, null, AlerterType.DIALOG, null, null);
    }

    public AlertInfo setJson(JSONObject json) {
        this.json = json != null ? json.toString() : null;
        return this;
    }

    public JSONObject toJsonObject() {
        try {
            // A string that fails to parse lands in the catch and yields null instead of an
            // exception.
            return new JSONObject(json);
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean isCode10017() {
        return code == 10017;
    }
    public boolean isCode10019() {
        return code == 10019;
    }
    public boolean isCode10015() {
        return code == 10015;
    }
    public boolean isCode10004() {
        return code == 10004;
    }

    /**
     * 默认error弹框提示
     *
     * @param message 需要展示的提示
     */
    public AlertInfo(String message) {
        // For example, new AlertInfo("") gives code 10001 with NO_ALERTER, so nothing pops up.
        this(10001, message, TextUtils.isEmpty(message) ? AlerterType.NO_ALERTER : AlerterType.DIALOG, null, null);
    }

    public int getCode() {
        return this.code;
    }

    /**
     * error弹框提示
     *
     * @param code   需要展示的错误码
     * @param message 需要提示的错误信息
     */
    public AlertInfo(int code, String message) {
        this(code, message, TextUtils.isEmpty(message) ? AlerterType.NO_ALERTER : AlerterType.DIALOG, null, null);
    }

    public AlertInfo(int code, String message, AlerterType alerter, String extra, ArrayList<Integer> tags) {
        this.code = code;
        // For code 10015, message and displayMessage stay null and the alerter is forced to
        // NO_ALERTER, whatever was passed in.
        if (this.code == 10015) {
            this.alerter = AlerterType.NO_ALERTER;
        } else {
            this.message = message;
            this.displayMessage = message;
            this.alerter = alerter;
        }
        this.extra = extra;
        // Tags are copied into this instance's own list; null simply means no tags.
        if(tags != null) {
            this.tags.addAll(tags);
        }
    }
}
