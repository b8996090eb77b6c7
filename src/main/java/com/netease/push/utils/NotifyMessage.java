/*
 * Carries a push message's five texts and moves them between JSON and intents. putInto writes the
 * whole message as one JSON string extra, and getFrom reads that extra back and removes it, so one
 * intent yields the message only once.
 */
package com.netease.push.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * A push message: from the push server (JSON) or a local alarm; it travels in the intents as extras
 */
public class NotifyMessage {
    /**
     * The single extra key that carries the whole message as JSON.
     */
    private static final String EXTRA_MESSAGE = "ngpush_message";

    private final String title;
    private final String msg;
    private final String passJsonString;
    private final String reqid;
    private final String ext;

    public NotifyMessage(String title, String msg, String passJsonString, String reqid, String ext) {
        this.title = title;
        this.msg = msg;
        this.passJsonString = passJsonString;
        this.reqid = reqid;
        this.ext = ext;
    }

    public static NotifyMessage fromJson(JSONObject obj) {
        // optString turns a missing key into "", so a parsed message has no null fields.
        return new NotifyMessage(obj.optString("title"), obj.optString("msg"), obj.optString("passjsonstring"),
                obj.optString("reqid"), obj.optString("ext"));
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // The org.json put removes the key when the value is null, so a null field is left out
            // and reads back as "".
            obj.put("title", title).put("msg", msg).put("passjsonstring", passJsonString).put("reqid", reqid).put("ext", ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /** The message an opened notification started the activity with, or null */
    public static NotifyMessage getFrom(Context context) {
        // A context that is not an activity, such as the application, gives null.
        return context instanceof Activity ? getFrom(((Activity) context).getIntent()) : null;
    }

    public static NotifyMessage getFrom(Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE);
        if (json == null) {
            return null;
        }
        try {
            NotifyMessage message = fromJson(new JSONObject(json));
            // Removing the extra means a second getFrom on the same intent returns null, so an
            // opened notification is reported once.
            intent.removeExtra(EXTRA_MESSAGE);
            return message;
        } catch (Exception e) {
            // JSON that cannot be parsed gives null and leaves the extra in place.
            return null;
        }
    }

    public Intent putInto(Intent intent) {
        // Returns the same intent so calls can be chained.
        return intent.putExtra(EXTRA_MESSAGE, toJson().toString());
    }

    public String getTitle() { return title; }
    public String getMsg() { return msg; }
    public String getPassJsonString() { return passJsonString; }
    public String getReqid() { return reqid; }
    public String getExt() { return ext; }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
