package com.netease.ntunisdk.core.httpdns;

/**
 * The keys of the HttpDNS service for a product
 */
public class HttpDnsKeyData {
    public static String sAppKey;
    public static String sAppSecret;
    public static String sUrl;

    public HttpDnsKeyData(String appKey, String appSecret, String url) {
        sAppKey = appKey;
        sAppSecret = appSecret;
        sUrl = url;
    }
}
