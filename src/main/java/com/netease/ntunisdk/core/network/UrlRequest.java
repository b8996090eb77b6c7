/*
 * Carries what FetchUrl needs for one request; its fields are package-private and read directly
 * there, with postData and resolveDnsResult set after construction.
 */
package com.netease.ntunisdk.core.network;

import java.util.HashMap;
import java.util.Map;

public class UrlRequest {
    final UrlMethod method;
    final String url;
    final HashMap<String, String> headers;
    final int connectTimeout;
    final int readTimeout;
    byte[] postData;
    ResolveDnsResult resolveDnsResult;

    /** cookies and proxy are not used: the two middle arguments */
    public UrlRequest(UrlMethod method, String url, HashMap<String, String> headers, Map<String, String> cookies,
                      Object proxy, int connectTimeout, int readTimeout) {
        this.method = method;
        this.url = url;
        // The given map is kept, not copied, so FetchUrl's Host header lands in the caller's map;
        // null gets a fresh empty map.
        this.headers = headers == null ? new HashMap<>() : headers;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public UrlRequest addPostDataBytes(byte[] data) {
        postData = data;
        return this;
    }

    public void setResolveDnsResult(ResolveDnsResult result) {
        resolveDnsResult = result;
    }
}
