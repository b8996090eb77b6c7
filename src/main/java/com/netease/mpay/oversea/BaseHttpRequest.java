/*
 * Prepares an HTTP request and leaves the network transfer to a subclass's send method. execute
 * may rewrite the URL through HttpDns, then folds the parameters into a query string or a UTF-8
 * form body depending on the method code. It calls send with the DNS result and logs the final
 * URL, body, status and elapsed time. Subclasses use toRequestError to map transport exceptions to
 * an error code that depends on clock sync.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import com.netease.mpay.httpdns.HttpDns;
import com.netease.mpay.httpdns.ResolveDnsResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseHttpRequest {
    /**
     * Method code 0 puts every parameter in the query string, and code 1 puts params in the query
     * and body in the request body. Any other code fails with error 5. An empty url fails with
     * error 4 before any DNS lookup.
     */
    public ResponseData execute(int method, String url, HashMap<String, String> headers, ArrayList<NameValue> params, ArrayList<NameValue> body, int connectTimeoutMillis, int readTimeoutMillis) throws ApiCaller.ApiException2 {
        if (TextUtils.isEmpty(url)) {
            throw new ApiCaller.ApiException2(4, "the host is null!!!");
        }

        ResolveDnsResult dnsResult = null;
        String baseUrl = url;
        if (HttpDns.getInstance().isHttpDnsMode() && !TextUtils.isEmpty(url)) {
            ResolveDnsResult result = HttpDns.getInstance().resolve(url);
            dnsResult = result;
        }
        // Falls back to the caller's url when DNS mode is off, when resolve returns null, or when
        // the resolved url is empty.
        if (dnsResult != null && !TextUtils.isEmpty(dnsResult.url)) {
            baseUrl = dnsResult.url;
        }

        byte[] requestBody = null;
        StringBuilder requestUrlBuilder = new StringBuilder(baseUrl);
        switch (method) {
            case 0:
                // GET always appends to the base url, despite body is null/empty or not.

                // Additional params in body are regarded as a part of params.
                ArrayList<NameValue> allParams;
                if (body == null) {
                    allParams = new ArrayList<>();
                } else {
                    // When body is non-null, params are appended onto the caller's body list
                    // itself. The body entries therefore come first: body [a=1] with params [b=2]
                    // yields the list [a=1, b=2].
                    allParams = body;
                }
                if (params != null) {
                    allParams.addAll(params);
                }

                final String getQueryString = NetUtils.buildQueryString(allParams);
                if (!TextUtils.isEmpty(getQueryString)) {
                    // Keeps any query already in the base url: a url that already contains ? gets
                    // & appended, otherwise ?.
                    requestUrlBuilder.append(baseUrl.contains("?")? "&" : "?");
                    requestUrlBuilder.append(getQueryString);
                }
                break;
            case 1:
                // If both body and params exist, query is appended to url and body is written to body.

                String queryString = null;
                if (params != null) {
                    queryString = NetUtils.buildQueryString(params);
                }
                if (!TextUtils.isEmpty(queryString)) {
                    requestUrlBuilder.append(baseUrl.contains("?")? "&" : "?");
                    requestUrlBuilder.append(queryString);
                }

                // A null or empty body list leaves requestBody null, so send receives no body.
                if (body != null && body.size() > 0) {
                    try {
                        requestBody = encodeBody(body, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new ApiCaller.ApiException2(1, e.getMessage());
                    }
                }
                break;
            default:
                throw new ApiCaller.ApiException2(5, method+" is not a valid request method");
        }

        // The timer starts just before send, so the logged cost covers the transfer and not the
        // URL building.
        long startL = System.currentTimeMillis();
        String finalUrl = requestUrlBuilder.toString();
        ResponseData response = send(method, finalUrl, headers, requestBody, dnsResult, connectTimeoutMillis, readTimeoutMillis);
        StringBuilder log = new StringBuilder();
        log.append(finalUrl);
        // For the log only, the body is shown as if it were a query suffix, joined with & or ? by
        // the same rule as above.
        if (finalUrl.contains("?")) {
            log.append(requestBody != null ? "&" + new String(requestBody) : "");
        } else {
            log.append(requestBody != null ? "?" + new String(requestBody) : "");
        }
        log.append(" \n ")
                .append(response.code)
                .append(" : ")
                .append(new String(response.body))
                .append("\n")
                .append("cost:"+(System.currentTimeMillis()-startL));
        Logger3.logIfEnabled(log.toString());
        return response;
    }

    protected abstract ResponseData send(int method, String url, HashMap<String, String> headers, byte[] body, ResolveDnsResult result, int connectTimeoutMillis, int readTimeoutMillis) throws ApiCaller.ApiException2;



    protected ApiCaller.ApiException2 toRequestError(Exception e) {
        // Yields error 6 when NetUtils reports the clock as synced and 8 otherwise, keeping the
        // exception message.
        int errorCode = NetUtils.isClockSynced() ? 6 : 8;
        return new ApiCaller.ApiException2(errorCode, e.getMessage());
    }

    private byte[] encodeBody(ArrayList<NameValue> body, String measure) throws UnsupportedEncodingException {
        String s = NetUtils.buildQueryString(body, measure);
        byte[] encodedBody = s.getBytes(measure);
        return encodedBody;
    }
}
