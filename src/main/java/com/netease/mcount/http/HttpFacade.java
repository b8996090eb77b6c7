/*
 * Static entry point for HTTP calls. Each call builds a fresh UrlHttpClient, so the only state
 * carried across calls is the client's static context set by init. A request that fails with a
 * retryable error may be repeated once after the client switches DNS mode for the URL. A second
 * failure, code 11, or a refused switch rethrows the exception.
 */
package com.netease.mcount.http;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpFacade {

    /**
     * Only produced for responses whose code the transport accepts as OK.
     */
    public static final class HttpResponse {
        public byte[] content;
        public HashMap<String, String> headers;
        public int statusCode;
    }

    public static final class HttpException extends Exception {
        private int code;
        /**
         * Holds the detail text; getMessage instead returns "Error Code: n" from the superclass.
         */
        private String message;

        public HttpException(int i, String str) {
            super("Error Code: " + i);
            this.code = i;
            this.message = str;
        }

        public String getDescription() {
            String str;
            switch (this.code) {
                case 1:
                    str = "Unsupported parameter encoding: " + this.message;
                    break;
                case 2:
                    str = "Server error: " + this.message;
                    break;
                case 3:
                    str = "Server read error: " + this.message;
                    break;
                case 4:
                    str = "Client protocol error: " + this.message;
                    break;
                case 5:
                    str = "Request method not allowed: " + this.message;
                    break;
                case 6:
                    str = "No peer certificate: " + this.message;
                    break;
                case 9:
                    str = "Illegal paramters" + this.message;
                    break;
                // Codes without their own case, such as 11 and 12, fall here.
                default:
                    str = "Unknown error: " + this.message;
                    break;
            }
            return str;
        }

        // Code 11 means no network; retrying makes no sense then.
        public boolean canRetry() {
            return 11 != this.code;
        }
    }

    public static HttpResponse request(RequestParams requestParams) throws HttpException {
        return requestWithRetry(requestParams, true);
    }

    // On failure, switches the DNS mode once and retries.
    private static HttpResponse requestWithRetry(RequestParams requestParams, boolean z) throws HttpException {
        try {
            return getClient().requestForm(requestParams.method, requestParams.url, requestParams.headers, requestParams.params, requestParams.connectTimeout, requestParams.readTimeout, requestParams.networkState, requestParams.useHttpDns);
        } catch (HttpException e2) {
            // The flag is true on the first attempt only, so at most two attempts happen, and a
            // false from switchDnsMode ends retrying at once.
            if (!z || !e2.canRetry() || !getClient().switchDnsMode(requestParams.url)) {
                throw e2;
            }
            return requestWithRetry(requestParams, false);
        }
    }

    public static HttpResponse postJson(String str, HashMap<String, String> hashMap, JSONObject jSONObject, int i, int i2) throws HttpException {
        return postJsonWithRetry(str, hashMap, jSONObject, i, i2, true);
    }

    public static HttpResponse postJsonWithRetry(String str, HashMap<String, String> hashMap, JSONObject jSONObject, int i, int i2, boolean z) throws HttpException {
        try {
            return getClient().postJson(str, hashMap, jSONObject, i, i2);
        } catch (HttpException e2) {
            // Applies the same one-retry rule as requestWithRetry to JSON posts.
            if (!z || !e2.canRetry() || !getClient().switchDnsMode(str)) {
                throw e2;
            }
            return postJsonWithRetry(str, hashMap, jSONObject, i, i2, false);
        }
    }

    private static BaseHttpClient getClient() {
        return new UrlHttpClient();
    }

    public static void init(Context context, String str) {
        // Only the static context and the DNS setup persist; the client object itself is
        // discarded.
        getClient().init(context, str);
    }
}
