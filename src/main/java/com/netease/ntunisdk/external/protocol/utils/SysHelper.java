package com.netease.ntunisdk.external.protocol.utils;

public class SysHelper {
    /** HttpDNS is used when the app ships the HttpDNS client */
    public static boolean isSupportHttpDNS() {
        try {
            Class.forName("com.netease.mpay.httpdns.HttpDns");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
