/*
 * Builds a tree of agreements from the protocol server's JSON, with one node per agreement and one
 * child per entry of its sub-agreement array; every node gets the same button labels, parsed from
 * the i18n object. The tree is then searched by page url, depth first, to find which agreement a
 * loaded page belongs to.
 */
package com.netease.ntunisdk.external.protocol.data;

import android.text.TextUtils;

import com.netease.ntunisdk.external.protocol.Const;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** An agreement of the protocol server's list: its id and version, its page url, its text's url and its sub-agreements. */
public class ProtocolInfo {
    public int id;
    public int version;
    public String url;
    public String name;
    public String alias;
    public String textUrl;
    /** 2: right to left */
    public int textAlign;
    public GlobalInfo globalInfo;
    public final List<ProtocolInfo> subProtocols = new ArrayList<>();

    /** {"Id","VersionId","ProtocolUrl","ProtocolName","Alias","TextAlign","FullTextBase64HttpsUrl","SubProtocol":[...]} */
    public static ProtocolInfo parse(JSONObject json, JSONObject i18n) {
        ProtocolInfo info = new ProtocolInfo();
        info.id = json.optInt(Const.ID);
        info.version = json.optInt(Const.VERSION_ID);
        // optString gives an empty string for a missing key, so trim always has a string to work
        // on; trimming keeps findProtocolByUrl's exact comparison from failing on surrounding
        // spaces.
        info.url = json.optString(Const.PROTOCOL_URL).trim();
        info.name = json.optString(Const.PROTOCOL_NAME);
        info.alias = json.optString(Const.ALIAS);
        info.textAlign = json.optInt(Const.TEXT_ALIGN, 1);
        info.textUrl = json.optString(Const.FULL_TEXT_BASE64_HTTPS_URL);
        info.globalInfo = GlobalInfo.parse(i18n);
        JSONArray subs = json.optJSONArray(Const.SUB_PROTOCOL);
        for (int i = 0; subs != null && i < subs.length(); i++) {
            info.subProtocols.add(parse(subs.optJSONObject(i), i18n));
        }
        return info;
    }

    /** this agreement or one of its sub-agreements, by page url */
    public ProtocolInfo findProtocolByUrl(String pageUrl) {
        // A null or empty url matches nothing, which also keeps a node whose own url is empty from
        // matching.
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        if (pageUrl.equals(url)) {
            return this;
        }
        for (ProtocolInfo sub : subProtocols) {
            ProtocolInfo found = sub.findProtocolByUrl(pageUrl);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
