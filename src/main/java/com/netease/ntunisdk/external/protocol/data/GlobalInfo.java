/*
 * Reads the three button labels from the server's i18n object; a null object leaves all three
 * null, and optString gives an empty string for each missing key.
 */
package com.netease.ntunisdk.external.protocol.data;

import org.json.JSONObject;

/** The button texts the protocol server sends with the agreements. */
public class GlobalInfo {
    public String confirm;
    public String accept;
    public String reject;

    static GlobalInfo parse(JSONObject json) {
        GlobalInfo info = new GlobalInfo();
        if (json != null) {
            info.confirm = json.optString("unisdk_protocol_confirm");
            info.accept = json.optString("unisdk_protocol_accept");
            info.reject = json.optString("unisdk_protocol_reject");
        }
        return info;
    }
}
