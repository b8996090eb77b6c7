/*
 * Callbacks the bridge layer invokes on the host app. BridgeWebChromeClient calls closeWindow and
 * onProgress directly, and WebViewEx implements every method by forwarding it to a
 * WebViewExListener.
 */
package com.netease.mpay.oversea.web;

public interface InjectedJsInterface {

    void alert(String message);

    void toast(String message);

    void closeWindow();

    void onReady();

    void onUserLogin(String userData);

    void onPNLogin(String userData);

    void onSetSpwd(String result);

    void onError(int requestId, String errCode);

    void saveMigrateCode(String migrateCode);

    void screenShot();

    void saveToClipboard(String content);

    void onProgress(int progress);

    void openLinkInNativeBrowser(String openLinkInNativeBrowser);

    void onVerify(String data);

    void getSDKToken();

    void postMsgToNative(String msg);
}
