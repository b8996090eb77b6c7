package com.netease.mcount.http;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One HTTP request of the tracker: method (0 GET, 1 POST), url, headers, form parameters and timeouts
 */
public class RequestParams {
    /** The network a request must go through (the default one) */
    public static class NetworkState {
    }

    public final int method;
    public final String url;
    public final HashMap<String, String> headers;
    public final ArrayList<NameValue> params;
    public int connectTimeout = 15000;
    public int readTimeout = 15000;
    public NetworkState networkState = null;
    public boolean useHttpDns = true;

    public RequestParams(int method, String url, HashMap<String, String> headers, ArrayList<NameValue> params) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    public RequestParams setRequestTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public RequestParams setReadTimeout(int timeout) {
        readTimeout = timeout;
        return this;
    }
}
