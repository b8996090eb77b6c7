/*
 * Groups seven callbacks that return nothing and take only String arguments, if any, so even flags
 * such as neverShow and autorotate arrive as text.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

public interface WebViewCallback {
    void surveyNotifyNative(String source, String data);

    void notifyNative(String name, String data);

    void close(String key, String neverShow, String closeInfo, String source);

    void control(String key);

    void clickTips();

    void executeJS(String script);

    void open(String url, String autorotate);
}
