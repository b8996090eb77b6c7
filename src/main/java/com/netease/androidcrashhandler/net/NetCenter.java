/*
 * Handles the network side of an upload for NetRequest: the request supplies the URL and the file,
 * and the file's bytes are streamed as the POST body.
 */
package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.util.LogUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetCenter {
    /**
     * 发送请求，返回 http 状态码，无法发送时为 -1
     */
    public static int excute(NetRequest request) {
        String url = request.getUrl();
        // getUrl gives null when no base URL is set; a missing file is caught here too, so neither
        // case opens a connection.
        if (url == null || !request.getFile().isFile()) {
            LogUtils.w("trace", "NetCenter [excute] no url or file");
            return -1;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // Ten-second limits for connecting and for reading, so a stalled server ends in an
            // exception and -1.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestProperty("Content-Type", "application/octet-stream");
            // Both streams are closed before getResponseCode, so the whole body has been handed
            // over before the reply is read.
            try (OutputStream out = con.getOutputStream(); InputStream in = new FileInputStream(request.getFile())) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            // Any status is returned as is, e.g. 500; NetRequest decides that only 200 counts as
            // success.
            return con.getResponseCode();
        } catch (Exception e) {
            LogUtils.w("trace", "NetCenter [excute] Exception=" + e);
            return -1;
        } finally {
            if (con != null) {
                // Runs on success and on failure alike, releasing the connection.
                con.disconnect();
            }
        }
    }
}
