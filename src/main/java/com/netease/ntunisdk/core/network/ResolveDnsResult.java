package com.netease.ntunisdk.core.network;

/**
 * A host resolved outside the system resolver (HttpDNS): the address to connect to for the URL's host
 */
public class ResolveDnsResult {
    public final String host;
    public final String ip;

    public ResolveDnsResult(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }
}
