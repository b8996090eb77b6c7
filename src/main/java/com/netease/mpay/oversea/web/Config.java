/*
 * Plain holder for web settings, passed to WebViewEx.registered and on to the bridge; registered
 * reads domStorageEnabled from it.
 */
package com.netease.mpay.oversea.web;

public class Config {
    public boolean isLandscape;
    public String versionCode;
    public boolean debug;
    public boolean domStorageEnabled;

    public Config(boolean isLandscape, String versionCode, boolean debug, boolean domStorageEnabled) {
        this.isLandscape = isLandscape;
        this.versionCode = versionCode;
        this.debug = debug;
        this.domStorageEnabled = domStorageEnabled;
    }
}
