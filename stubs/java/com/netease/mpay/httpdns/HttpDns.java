/*
 * Stand-in for NetEase's HttpDNS client, which can't be had: a pass-through. Hosts are left to the system resolver,
 * so init only keeps what it was given, URLs keep their host and there is no other mode to switch to.
 */
package com.netease.mpay.httpdns;

import android.content.Context;

import java.net.HttpURLConnection;

public class HttpDns {
    private static final HttpDns instance = new HttpDns();
    private String gameId;
    private int area = -1;

    public static HttpDns getInstance() {
        return instance;
    }

    public synchronized void init(Context context, String gameId, int area, boolean mainland) {
        this.gameId = gameId;
        this.area = area;
    }

    public String replaceOriginUrl(String url) {
        return url;
    }

    public void setSniInConnection(String originUrl, HttpURLConnection connection) {
    }

    public boolean switchHttpDnsMode(String url) {
        return false;
    }

    /** The hosts the app will ask for: the pass-through resolves none itself. */
    public void registerUrl(String url) {
    }

    public void setCustomHttpDns(String region, String ip, String backupIp, int type) {
    }

    public boolean isHttpDnsMode() {
        return false;
    }

    public ResolveDnsResult resolve(String url) {
        return null;
    }
}
