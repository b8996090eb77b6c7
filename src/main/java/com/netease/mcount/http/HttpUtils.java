/*
 * Helpers shared by the HTTP clients: URL-encoding name/value lists, a connectivity check, and
 * draining a stream into a byte array.
 */
package com.netease.mcount.http;

import android.content.Context;

import com.netease.mcount.util.NetworkInfo2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpUtils {
    static String toQueryString(ArrayList<NameValue> arrayList) {
        try {
            return encodeQuery(arrayList, "UTF-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            // UTF-8 is a charset every Java platform must support, so in practice this path does
            // not return null.
            return null;
        }
    }

    static String encodeQuery(ArrayList<NameValue> arrayList, String str) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Each name and value is URL-encoded, with spaces as "+": ("a b","1") and ("c","x&y") give
        // "a+b=1&c=x%26y", and an empty list gives "".
        for (int i = 0; i < arrayList.size(); i++) {
            NameValue nameValue = arrayList.get(i);
            if (i != 0) {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(nameValue.getName(), str));
            sb.append("=");
            sb.append(URLEncoder.encode(nameValue.getValue(), str));
        }
        return sb.toString();
    }

    // Treats an unknown network state as available.
    public static boolean isNetworkAvailable(Context context) {
        // The context argument is not consulted; the state comes from NetworkInfo2.
        NetworkInfo2.NetworkState state = NetworkInfo2.getNetworkInfo();
        if (state == null) {
            return true;
        }
        return state.connected;
    }

    static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bArr = new byte[16384];
        while (true) {
            // Reads in 16 KB chunks until end of stream; the stream is not closed here.
            int read = inputStream.read(bArr, 0, bArr.length);
            if (read == -1) {
                byteArrayOutputStream.flush();
                return byteArrayOutputStream.toByteArray();
            }
            byteArrayOutputStream.write(bArr, 0, read);
        }
    }
}
