/* Stand-in for NetEase HttpDNS's answer (see HttpDns): the URL to use, with the host's name for TLS. */
package com.netease.mpay.httpdns;

import java.net.HttpURLConnection;

public class ResolveDnsResult {
    public final String url;

    public ResolveDnsResult(String url) {
        this.url = url;
    }

    public void setSNI(HttpURLConnection connection) {
    }
}
