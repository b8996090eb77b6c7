/*
 * Performs one blocking HTTP exchange for a UrlRequest and returns a UrlResponse with the status,
 * the first value of each header and the whole body. Each failure becomes a UrlException whose
 * code tells the stage: 1 malformed URL, 2 opening the connection, 3 a timeout, 4 anything else
 * while sending or reading. Once the connection is opened, it is disconnected in the finally block
 * before returning or throwing.
 */
package com.netease.ntunisdk.core.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class FetchUrl {
    /** Fetches the request over HttpURLConnection; a resolved address replaces the host, with the Host header kept */
    public static UrlResponse fetchUrl(UrlRequest request) throws UrlException {
        HttpURLConnection con;
        try {
            URL url = new URL(request.url);
            if (request.resolveDnsResult != null) {
                // This writes into the request's own headers map, which UrlRequest keeps without
                // copying, so the caller's map gains the Host entry; the port stays as given, and
                // -1 keeps the protocol's default.
                request.headers.put("Host", url.getHost());
                url = new URL(url.getProtocol(), request.resolveDnsResult.ip, url.getPort(), url.getFile());
            }
            con = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            throw new UrlException(1, e.getMessage());
        } catch (Exception e) {
            throw new UrlException(2, e.getMessage());
        }
        try {
            con.setConnectTimeout(request.connectTimeout);
            con.setReadTimeout(request.readTimeout);
            con.setRequestMethod(request.method.name());
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.method == UrlMethod.POST && request.postData != null) {
                con.setDoOutput(true);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(request.postData);
                }
            }
            UrlResponse response = new UrlResponse();
            response.code = con.getResponseCode();
            for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
                // The status line comes back under a null key and is skipped; for repeated headers
                // only the first value is kept.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    response.headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // Statuses of 400 and above read the error stream, which may be null; the body is then
            // empty rather than null.
            InputStream in = response.code < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                in.close();
            }
            response.content = body.toByteArray();
            return response;
        } catch (SocketTimeoutException e) {
            throw new UrlException(3, e.getMessage());
        } catch (Exception e) {
            throw new UrlException(4, e.getMessage());
        } finally {
            con.disconnect();
        }
    }
}
