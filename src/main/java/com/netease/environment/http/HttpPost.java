/*
 * Sends an HTTP POST with a form-urlencoded body and returns the response body as one string, or
 * null if the URL check fails or the request fails before the response is read. The two-argument
 * overload passes default timeouts of 15 s (connect) and 30 s (read) to the four-argument version.
 * That version validates the URL, writes the body, reads the response line by line, and logs any
 * exception through LogUtils and LogConfig.
 */
package com.netease.environment.http;

import com.netease.environment.config.LogConfig;
import com.netease.environment.utils.HttpUtils;
import com.netease.environment.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpPost {
    private static final String TAG = HttpPost.class.getSimpleName();

    // 连接超时时间
    private static final int CONNECT_TIME_OUT_DEFAULT = 15 * 1000;

    // 读取超时时间
    private static final int READ_TIME_OUT_DEFAULT = 30 * 1000;

    /**
     * post请求
     *
     * @param url  请求连接url
     * @param post 需要post出去的body文件
     * @return 返回对应的请求值 string
     */
    public static String post(String url, String post) {
        return post(url, post, CONNECT_TIME_OUT_DEFAULT, READ_TIME_OUT_DEFAULT);
    }


    /**
     * post请求
     *
     * @param url        请求连接url
     * @param post       需要post出去的body文件
     * @param connectTime 连接超时时间
     * @param readTime    读取超时时间
     * @return 返回对应的请求值 string
     */
    public static String post(String url, String post, int connectTime, int readTime) {
        // If HttpUtils.verifyURL rejects the URL, null is returned without opening any connection.
        boolean res = HttpUtils.verifyURL(url);
        if (!res) {
            return null;
        }
        HttpURLConnection conn = null;
        // sb stays null until the response stream has been opened, so an exception before reading
        // starts gives null rather than an empty string.
        StringBuilder sb = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTime);
            conn.setReadTimeout(readTime);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // 不使用持久连接
            conn.setRequestProperty("Connection", "close");
            //发送post请求
            if (post != null && post.length() > 0) {
                // getBytes uses the platform default charset. Fixed-length mode makes
                // Content-Length equal the byte count, e.g. 7 for "a=1&b=2", and exactly that many
                // bytes must then be written.
                byte[] entityBytes = post.getBytes();
                conn.setFixedLengthStreamingMode(entityBytes.length);
                OutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                stream.write(entityBytes);
                stream.flush();
                stream.close();
            }
            conn.connect();
            //读取流信息
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so "ok\nyes" is returned as "okyes".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (MalformedURLException e) { //捕获异常
            e.printStackTrace();
            LogUtils.error(TAG, e.toString());
            LogConfig.saveExceptionLog(e);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error(TAG, e.toString());
            LogConfig.saveExceptionLog(e);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, e.toString());
            LogConfig.saveExceptionLog(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // If reading fails partway, sb is already set, so the partial text read so far is
        // returned.
        if (sb == null) {
            return null;
        }
        return sb.toString();
    }
}
