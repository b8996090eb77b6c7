package com.netease.ntunisdk.external.protocol.view;

import com.netease.ntunisdk.external.protocol.Scene;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;

import org.json.JSONObject;

/** What a page of the agreement dialog asks of the dialog. */
public interface EventCallback {
    /** back to the page of the agreement with this url */
    void back(String parent);

    /** the dialog ends: 0 read, 1 accepted, 2 rejected */
    void finish(int code, JSONObject result);

    /** opens a linked agreement over the current one */
    void next(Scene scene, ProtocolInfo info, int viewStyle);

    void openBrowser(String url);
}
