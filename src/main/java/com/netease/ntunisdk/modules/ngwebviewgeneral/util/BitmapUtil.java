/*
 * Turns image data, given either as base64 text or as a URL, into Bitmaps, and returns null
 * instead of throwing when anything fails.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    private static final String TAG = "UniSDK BitmapUtil";

    /** a picture given as base64, with or without its "data:image/...;base64," head */
    public static Bitmap base64ToBitmap(String data) {
        try {
            // Decodes everything after the first comma; with no comma, indexOf gives -1 and
            // substring(0) keeps the whole string, so "data:image/png;base64,AAAA" decodes "AAAA".
            byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
            // This is also null when the bytes are not an image the decoder understands.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "base64ToBitmap: " + e.getMessage());
            return null;
        }
    }

    /** downloads a picture; call it off the main thread */
    public static Bitmap getRemoteBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10 s; going over either one throws, and the method returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "getRemoteBitmap: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                // Runs after the stream is closed, on success and failure alike.
                connection.disconnect();
            }
        }
    }
}
