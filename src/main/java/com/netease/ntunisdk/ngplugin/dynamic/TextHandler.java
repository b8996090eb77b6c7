/*
 * Builds a text-pack key by joining the server URL, the project, the client version, the app id
 * and the current app mode, with cp=a added as a fixed parameter. The constructor sets all three
 * fields once.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import com.netease.ntunisdk.ngplugin.common.PluginConstant;

public class TextHandler {
    private final String clientVersion;
    private final String appId;
    private final String project;

    public TextHandler(String cv, String appId, String project) {
        this.clientVersion = cv;
        this.appId = appId;
        this.project = project;
    }

    public String getUrlKey() {
        String serverUrl = DynamicTextUtils.getServerUrl();
        return serverUrl + project + "&cv=" + clientVersion
                + "&cp=a&app_id=" + appId + "&app_mode=" + PluginConstant.TEXT_APP_MODE;
    }
}
