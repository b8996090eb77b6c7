package com.netease.ntunisdk.ngplugin.dynamic;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** GETs from the text server: the params join the query, the cookies go in one Cookie header. */
public class FetchUrlImpl {
    public static Response get(String url, Map<String, String> headers, Map<String, String> params, Map<String, String> cookies, Object tag) throws IOException {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            connection.setConnectTimeout(DynamicTextUtils.CONNECT_TIMEOUT);
            connection.setReadTimeout(DynamicTextUtils.READ_TIMEOUT);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            StringBuilder cookie = new StringBuilder();
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                cookie.append(cookie.length() == 0 ? "" : "; ").append(entry.getKey()).append('=').append(entry.getValue());
            }
            if (cookie.length() > 0) {
                connection.setRequestProperty("Cookie", cookie.toString());
            }
            Response response = new Response();
            response.code = connection.getResponseCode();
            if (response.code != HttpURLConnection.HTTP_OK) {
                throw new IOException("text server answered " + response.code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                response.content = out.toByteArray();
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
