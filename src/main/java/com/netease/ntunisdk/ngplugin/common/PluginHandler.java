/*
 * Holds one plugin's key and, for a dynamically registered handler, the server path, client
 * version and app ID that getUrlKey turns into a query string.
 */
package com.netease.ntunisdk.ngplugin.common;

public class PluginHandler {
	
    private final String clientVersion;
    private final String serverPath;
    private final String appId;
    private final String pluginKey;
    private final boolean dynamicRegister;
    
    
	public PluginHandler(String pluginKey){
		this.pluginKey = pluginKey;
		this.appId = null;
		this.clientVersion = null;
		this.serverPath = null;
		this.dynamicRegister = false;
	}

	public PluginHandler(String pluginKey, String serverPath, String clientVersion, String appId){
		this.clientVersion = clientVersion;
		this.appId = appId;
		this.serverPath = serverPath;
		this.pluginKey = pluginKey;
		this.dynamicRegister = true;
	}

    public String getPluginKey(){
        return pluginKey;
    }

	/**
	 * Appends query parameters to TEXT_SERVER_REGION; serverPath "s", clientVersion "2" and appId
	 * "7" give "s&cv=2&cp=a&app_id=7&app_mode=" followed by TEXT_APP_MODE.
	 */
	public String getUrlKey() {
    	return PluginConstant.TEXT_SERVER_REGION + serverPath
				+ "&cv=" + clientVersion
				+ "&cp=a"
				+ "&app_id=" + appId
				+ "&app_mode=" + PluginConstant.TEXT_APP_MODE;
	}

	public boolean isDynamicRegister() {
		return dynamicRegister;
	}


    public static final String VERSION = "1.6.1";
}
