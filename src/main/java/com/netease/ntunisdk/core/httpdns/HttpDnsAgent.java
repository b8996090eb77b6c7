package com.netease.ntunisdk.core.httpdns;

import android.content.Context;

import com.netease.ntunisdk.core.network.ResolveDnsResult;

/**
 * HttpDNS (NetEase's DNS over HTTP service, which can't be had here): hosts are left to the system resolver
 */
public class HttpDnsAgent {
    public static ResolveDnsResult resolveDnsResult(String url) {
        return null;
    }

    public static void initHttpDns(Context context, String url) {
    }

    public static boolean switchDnsMode(Context context, String url) {
        return false;
    }
}
