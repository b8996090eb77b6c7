/*
 * Performs one HTTP exchange with HttpURLConnection. It opens a connection with the given
 * timeouts, applies SNI from a DNS result when one is given, and sets the method, headers and
 * body. It then reads the status, body and headers into a ResponseData. Every outcome, success or
 * failure, is reported to the analytics tracker with the start time and a status value. Failures
 * become ApiException2 with a numeric kind. The stream and connection are released in finally on
 * every path.
 */
package com.netease.mpay.oversea;

import android.os.SystemClock;

import com.netease.mpay.httpdns.ResolveDnsResult;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class HttpUrlRequester extends BaseHttpRequest {

    private HttpURLConnection openConnection2(String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Caching is off and input is enabled; output is turned on later, and only when there is a
        // body.
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        return conn;
    }

    private void setRequestMethod(int method, HttpURLConnection conn) throws ProtocolException {
        // Maps 0 to GET, 1 to POST, 2 to PUT and 3 to DELETE; any other value leaves
        // HttpURLConnection's default, GET.
        switch (method) {
            case 0:
                conn.setRequestMethod("GET");
                break;
            case 1:
                conn.setRequestMethod("POST");
                break;
            case 2:
                conn.setRequestMethod("PUT");
                break;
            case 3:
                conn.setRequestMethod("DELETE");
                break;
            default:
                break;
        }
    }

    @Override
    protected ResponseData send(int method, String url, HashMap<String, String> headers, byte[] body, ResolveDnsResult resolveDnsResult,
                                int connectTimeout, int readTimeout)
            throws ApiCaller.ApiException2 {
        InputStream is = null;
        HttpURLConnection conn = null;
        // Taken from the monotonic clock, so the duration the tracker derives is not skewed by
        // wall-clock changes.
        final long THE_DAWN_OF_TIME = SystemClock.elapsedRealtime();
        try {
            conn = openConnection2(url, connectTimeout, readTimeout);

            if (resolveDnsResult != null) {
                resolveDnsResult.setSNI(conn);
            }

            setRequestMethod(method, conn);

            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    // addRequestProperty appends, so a header already set, such as Accept-Charset,
                    // gains a second value instead of being replaced.
                    conn.addRequestProperty(key, headers.get(key));
                }
            }

            if (body != null) {
                // setDoOutput must come before getOutputStream. With a null body nothing is
                // written, even for POST.
                conn.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(body);
                dos.close();
            }

            ResponseData data = new ResponseData();
            // getResponseCode sends the request if it has not gone yet and blocks until the status
            // arrives; -1 means no valid status line could be read.
            data.code = conn.getResponseCode();

            if (data.code == -1) {
                throw new IOException(
                        "Could not retrieve response code from HttpUrlConnection.");
            }
            // getInputStream throws for statuses of 400 and up. If getErrorStream then returns
            // null, data.body stays unset.
            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                // error responses are read from the error stream instead
                is = conn.getErrorStream();
            }
            if (is != null) {
                data.body = NetUtils.readAllBytes(is);
            }

            data.headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                // Only one value per header name is kept, the one getHeaderField returns, even
                // when the server sent several.
                data.headers.put(entry.getKey(), conn.getHeaderField(entry.getKey()));
            }

            // On success the real HTTP status is tracked; the catch blocks below track 0 or
            // negative markers instead.
            AnalyticsTracker.getInstance().trackServerApi(url, THE_DAWN_OF_TIME, data.code);

            return data;
        } catch (SSLException ex) {
            AnalyticsTracker.getInstance().trackServerApi(url, THE_DAWN_OF_TIME, -3);
            // Only SSL failures are mapped through toRequestError; every other branch builds its
            // ApiException2 directly.
            throw toRequestError(ex);

        } catch (ConnectException ex) {
            AnalyticsTracker.getInstance().trackServerApi(url, THE_DAWN_OF_TIME, -1);
            throw new ApiCaller.ApiException2(2, ex.getMessage());

        } catch (UnsupportedEncodingException ex) {
            AnalyticsTracker.getInstance().trackServerApi(url, THE_DAWN_OF_TIME, 0);
            throw new ApiCaller.ApiException2(1, ex.getMessage());

        } catch (ProtocolException ex) {
            AnalyticsTracker.getInstance().trackServerApi(url, THE_DAWN_OF_TIME, 0);
            throw new ApiCaller.ApiException2(4, ex.getMessage());

        } catch (IllegalAccessError ex) {
            // IllegalAccessError is an Error, not an Exception. It gets the same tracked value and
            // kind 3 as a general I/O failure.
            AnalyticsTracker.getInstance().trackServerApi(url, THE_DAWN_OF_TIME, -2);
            throw new ApiCaller.ApiException2(3, ex.getMessage());

        } catch (NullPointerException ex) {
            AnalyticsTracker.getInstance().trackServerApi(url, THE_DAWN_OF_TIME, 0);
            throw new ApiCaller.ApiException2(9, ex.getMessage());

        } catch (IOException ex) {
            AnalyticsTracker.getInstance().trackServerApi(url, THE_DAWN_OF_TIME, -2);
            throw new ApiCaller.ApiException2(3, ex.getMessage());

        } catch (IllegalStateException ex) {
            AnalyticsTracker.getInstance().trackServerApi(url, THE_DAWN_OF_TIME, 0);
            throw new ApiCaller.ApiException2(2, ex.getMessage());

        } finally {
            // A failure while closing the stream is swallowed so that disconnect still runs and
            // releases the connection.
            if (is != null) try {
                is.close();
            } catch (Exception ex) {
                //can ignore
            }
            if (conn != null) conn.disconnect();
        }
    }

}
