package com.netease.ntunisdk.ngplugin;

import com.netease.ntunisdk.ngplugin.core.AppConfig2;
import com.netease.ntunisdk.ngplugin.dynamic.UrlSigner;

public class PluginHandler {

    private final String pluginKey;

    // 以下变量，只有动态注册的时候才会赋值
    private final boolean dynamicRegister;
    private final String productCode;
    private final String appVersion;
    private final String appId;
    /**
     * @param pluginKey 标识 PluginManager 的名字
     */
    public PluginHandler(String pluginKey) {
        this.pluginKey = pluginKey;
        // 静态注册不存储 以下变量
        this.appVersion = null;
        this.appId = null;
        this.productCode = null;
        this.dynamicRegister = false;
    }

    /** 动态注册需要调用这个方法
     * @param pluginKey 标识 PluginManager 的名字
     * @param productCode 动态注册的 productCode
     * @param appVersion 请求中 cv 参数使用的版本
     * @param appId 请求中 app_id 参数使用的 appId
     */
    public PluginHandler(String pluginKey, String productCode, String appVersion, String appId) {
        this.appVersion = appVersion;
        this.appId = appId;
        this.productCode = productCode;
        this.pluginKey = pluginKey;
        // 只有动态注册的时候才会调用这个构造函数
        this.dynamicRegister = true;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    /**
     * Builds the request key as the signed productCode, the productCode itself, then cv, cp,
     * app_id and app_mode fields. On a handler from the one-argument constructor these fields are
     * null, so cv and app_id read "null".
     */
    public String getUrlKey() {
        String requestKey = UrlSigner.sign(productCode) + productCode;
        requestKey += "&cv=" + appVersion + "&cp=a";
        requestKey += "&app_id=" + appId + "&app_mode=" + AppConfig2.appMode;
        return requestKey;
    }

    public boolean isDynamicRegister() {
        return dynamicRegister;
    }

}
