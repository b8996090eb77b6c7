/*
 * Sends GET and POST requests over HttpURLConnection with default 4000 ms timeouts, optional
 * caller headers and gzip decoding. When SysHelper.isSupportHttpDNS() is true, fetch has HttpDns
 * rewrite the URL, passes the original URL to setSniInConnection, and may retry once HttpDns
 * switches mode after a failure. fetch returns a Response with status, headers and body lines, or
 * status 500 when an exception is caught. post writes a raw byte body and returns the response
 * text, or null on any exception.
 */
package com.netease.ntunisdk.external.protocol.utils;

import com.netease.mpay.httpdns.HttpDns;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public class UrlConnectImpl {
    private final static String CHARSET = "utf-8";
    private static final String TAG = "P-NetWork";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";

    private static final int CONNECT_TIMEOUT = 4000;
    private static final int READ_TIMEOUT = 4000;

    /**
     * Uses the default 4000 ms connect and read timeouts.
     */
    public static Response fetch(String url, HashMap<String, String> header) {
        return fetch(url, header, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /**
     * Timeouts are in milliseconds. A Response is always returned, never null.
     */
    public static Response fetch(String url, HashMap<String, String> header, int connectTimeout, int readTimout) {
        Response response = new Response();
        // The caller's url is kept unchanged because the SNI setup and the mode switch below are
        // given the original, while the connection uses the rewritten one.
        String tempUrl = url;
        if (SysHelper.isSupportHttpDNS()) {
            tempUrl = HttpDns.getInstance().replaceOriginUrl(url);
        }

        HttpURLConnection connection = null;
        InputStreamReader isr = null;
        BufferedReader buffer = null;

        try {
            URL urlConnection = new URL(tempUrl);
            connection = (HttpURLConnection) urlConnection.openConnection();
            // Gzip is only requested here; the reply's Content-Encoding decides below whether the
            // stream is unwrapped.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimout);
            connection.setRequestMethod(METHOD_GET);
            if (SysHelper.isSupportHttpDNS()) {
                HttpDns.getInstance().setSniInConnection(url, connection);
            }

            // addRequestProperty adds to any value already set, so a caller-supplied
            // "Accept-Encoding" gives a second value instead of replacing gzip.
            if (null != header && header.size() > 0) {
                for (String key : header.keySet()) {
                    connection.addRequestProperty(key, header.get(key));
                }
            }
            L.e(TAG, "request:" + tempUrl);
            // getResponseCode sends the request. Status and headers are stored before the status
            // check, so early returns still carry them.
            int code = connection.getResponseCode();
            response.setStatus(code);
            String encoding = connection.getContentEncoding();
            response.setHeader(connection.getHeaderFields());
            L.d(TAG, "url:" + tempUrl + ",status:" + code);
            // 304 and every code from 400 up return with null content. For codes of 400 and above,
            // getInputStream would throw instead of giving the error body.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED || code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return response;
            }
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                isr = new InputStreamReader(new GZIPInputStream(connection.getInputStream()), CHARSET);
            } else {
                isr = new InputStreamReader(connection.getInputStream(), CHARSET);
            }

            buffer = new BufferedReader(isr);
            String line;
            ArrayList<String> resultSb = new ArrayList<>();
            // readLine strips line terminators, so each list element is one line without its
            // ending.
            while ((line = buffer.readLine()) != null)
                resultSb.add(line);
            response.setContent(resultSb);
        } catch (Exception e) {
            // retry the request once HttpDNS has switched to another mode
            if (SysHelper.isSupportHttpDNS()) {
                // The retry starts over from the original url and returns its own Response in
                // place of this one. This attempt's connection is still closed by the finally
                // block.
                if (HttpDns.getInstance().switchHttpDnsMode(url)) {
                    return fetch(url, header, connectTimeout, readTimout);
                }
            }
            L.e(TAG, e.getMessage());
            // Any caught failure, including a bad URL or a timeout, is reported as 500 with null
            // content.
            response.setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
        } finally {
            if (connection != null)
                connection.disconnect();
            // Closing the reader also closes the stream it wraps, so buffer is not closed
            // separately.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    L.e(TAG, e.getMessage());
                }
            }
        }
        return response;
    }

    public static String post(final String url, byte[] data) {
        return post(url, null, data);
    }

    /**
     * Unlike fetch, this path never uses HttpDns and returns only the body text, not status or
     * headers.
     */
    public static String post(final String url, HashMap<String, String> header, byte[] data) {
        HttpURLConnection con = null;
        InputStreamReader isr = null;
        String result = null;
        BufferedReader buffer = null;

        try {
            URL urlConnection = new URL(url);
            con = (HttpURLConnection) urlConnection.openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setDoOutput(true);
            con.setRequestMethod(METHOD_POST);
            if (null != header && header.size() > 0) {
                for (String key : header.keySet())
                    con.addRequestProperty(key, header.get(key));
            }
            // With null data no body is written, though the request method is still POST.
            if (null != data) {
                con.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                dos.write(data);
                dos.close();
            }
            L.e(TAG, "request:" + url);
            // getResponseCode here completes the exchange before the body is read.
            L.e(TAG, "response:" + con.getResponseCode() + ",method:" + con.getRequestMethod());

            StringBuffer sb = null;
            String line = null;
            String encoding = con.getContentEncoding();
            // The body is decoded as UTF-8 after optional gzip unwrapping, the same as in fetch.
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                isr = new InputStreamReader(new GZIPInputStream(con.getInputStream()), CHARSET);
            } else {
                isr = new InputStreamReader(con.getInputStream(), CHARSET);
            }
            buffer = new BufferedReader(isr);
            sb = new StringBuffer();
            // Lines are appended with no separator, so line breaks in the body are lost.
            while ((line = buffer.readLine()) != null)
                sb.append(line);
            result = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, e.getMessage());
        } finally {
            if (con != null)
                con.disconnect();
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    L.e(TAG, e.getMessage());
                }
            }
        }
        // Null when anything threw, including a status of 400 or more, because getInputStream then
        // throws.
        return result;
    }
}
