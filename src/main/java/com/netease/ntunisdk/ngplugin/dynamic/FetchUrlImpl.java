/*
 * Builds a GET request for the text server: params are appended as encoded query parameters,
 * headers are copied, and cookies are joined into one Cookie header. The SDK's FetchUrl sends it
 * with DynamicTextUtils' timeouts. A transport failure or a non-200 status becomes an IOException;
 * otherwise the body bytes come back in a Response.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import android.net.Uri;

import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/** GETs from the text server through the SDK's fetch: the params join the query, the cookies go in one Cookie header. */
public class FetchUrlImpl {
    /**
     * headers, params and cookies must not be null, since each is iterated or copied directly.
     */
    public static Response get(String url, Map<String, String> headers, Map<String, String> params, Map<String, String> cookies, Object tag) throws IOException {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        // Working on a copy leaves the caller's header map unchanged when the Cookie entry is
        // added.
        HashMap<String, String> requestHeaders = new HashMap<>(headers);
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            // The separator goes in only before the second and later pairs: {a=1, b=2} gives "a=1;
            // b=2", in the map's iteration order.
            cookie.append(cookie.length() == 0 ? "" : "; ").append(entry.getKey()).append('=').append(entry.getValue());
        }
        // With no cookies, no Cookie entry is written, so a Cookie already in headers stays as
        // given.
        if (cookie.length() > 0) {
            requestHeaders.put("Cookie", cookie.toString());
        }
        UrlResponse answer;
        try {
            answer = FetchUrl.fetchUrl(new UrlRequest(UrlMethod.GET, uri.build().toString(), requestHeaders, null, null,
                    DynamicTextUtils.CONNECT_TIMEOUT, DynamicTextUtils.READ_TIMEOUT));
        } catch (UrlException e) {
            // The IOException keeps the UrlException as its cause and names the url without the
            // added query.
            throw new IOException("text server unreachable: " + url + ": " + e.getMsg(), e);
        }
        // Any status other than 200, including other 2xx codes such as 204, is treated as failure.
        if (answer.code != HttpURLConnection.HTTP_OK) {
            throw new IOException("text server answered " + answer.code + " for " + url);
        }
        Response response = new Response();
        response.content = answer.content;
        return response;
    }
}
