/*
 * Sends one HTTP request through HttpURLConnection and packs the status, body and headers into a
 * FetchUrlResponse. When HttpDNS is supported, the SNI for the given host is set on the connection
 * before any request data is written. The body, when present, is written before the status is
 * read. Failures are mapped to FetchUrlException with separate numeric codes, and SSL errors go
 * through the inherited handleSSLException.
 */
package com.netease.mpay.oversea.scan.server.net;

import com.netease.mpay.httpdns.HttpDns;
import com.netease.mpay.oversea.scan.tools.Logging;
import com.netease.mpay.oversea.scan.tools.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class FetchUrlImpHurlStack extends FetchUrlStack {

    @Override
    protected FetchUrl.FetchUrlResponse fetchUrlRaw(int method, String host, String url,
           HashMap<String, String> headers, byte[] datas, int connectionTimeout, int socketTimeout) throws FetchUrl.FetchUrlException {
        try {
            Logging.log("QA", "url=" + url);
            HttpURLConnection httpURLConnection;
            httpURLConnection = openConnection(url, connectionTimeout, socketTimeout);

            // Done before any I/O, because the TLS handshake takes place when the connection first
            // connects.
            if (Utils.isSupportHttpDNS()) {
                HttpDns.getInstance().setSniInConnection(host, httpURLConnection);
            }

            // Any other method value leaves HttpURLConnection's default, GET.
            if(0 == method) {
                httpURLConnection.setRequestMethod("GET");
            } else if(1 == method) {
                httpURLConnection.setRequestMethod("POST");
            }

            if (headers != null && headers.size() > 0) {
                for (String header : headers.keySet()) {
                    httpURLConnection.addRequestProperty(header, headers.get(header));
                }
            }

            if (datas != null) {
                // setDoOutput must come before getOutputStream; a null datas sends no body, even
                // for POST.
                httpURLConnection.setDoOutput(true);
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.write(datas);
                dataOutputStream.close();
            }

            FetchUrl.FetchUrlResponse response = new FetchUrl.FetchUrlResponse();
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // reply.
            response.code = httpURLConnection.getResponseCode();
            Logging.log("QA", "code=" + response.code);
            if (response.code == -1) { // -1 is returned by getResponseCode() if the response code could not be retrieved.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            InputStream inputStream = null;
            try {
                // For a status of 400 or higher getInputStream throws, so the error body is read
                // instead; a null stream leaves content unset.
                inputStream = httpURLConnection.getInputStream();
            } catch(IOException e) {
                inputStream = httpURLConnection.getErrorStream();
            }
            if (inputStream != null) {
                response.content = NetUtils.inputStreamToByteArray(inputStream);
            }

            response.headers = new HashMap<String, String>();
            Map<String, List<String>> headerMap = httpURLConnection.getHeaderFields();
            for(Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
                // getHeaderField returns only the last value for a repeated header name, so
                // multi-valued headers collapse to one entry.
                response.headers.put(entry.getKey(), httpURLConnection.getHeaderField(entry.getKey()));
            }
            return response;

        } catch (SSLException e) {
            // SSLException, UnsupportedEncodingException and ProtocolException all extend
            // IOException, so their catches must stay above the IOException one or they would get
            // code 3.
            throw handleSSLException(e);
        } catch (UnsupportedEncodingException e) {
            throw new FetchUrl.FetchUrlException(1, e.getMessage());
        } catch (ProtocolException e) {
            throw new FetchUrl.FetchUrlException(4, e.getMessage());
        } catch (IllegalAccessError e) {
            // IllegalAccessError is an Error rather than an exception, and it shares code 3 with
            // IOException.
            throw new FetchUrl.FetchUrlException(3, e.getMessage());
        } catch(NullPointerException e) {
            throw new FetchUrl.FetchUrlException(9, e.getMessage());
        } catch(IOException e) {
            throw new FetchUrl.FetchUrlException(3, e.getMessage());
        } catch(IllegalStateException e) {
            throw new FetchUrl.FetchUrlException(2, e.getMessage());
        }
    }

    private HttpURLConnection openConnection(String url, int connectionTimeout, int socketTimeout) throws IOException {
        // A malformed url throws MalformedURLException, an IOException, which ends up as code 3.
        URL requestURL = new URL(url);
        HttpURLConnection result = (HttpURLConnection) requestURL.openConnection();

        result.setRequestProperty("Accept-Charset", "UTF-8");

        // set connection info
        result.setConnectTimeout(connectionTimeout);
        // The read timeout bounds each wait for data after connecting and uses the socket timeout
        // value.
        result.setReadTimeout(socketTimeout);
        // With caching off, each call reaches the server rather than a stored reply.
        result.setUseCaches(false);
        result.setDoInput(true);

        return result;
    }

}
