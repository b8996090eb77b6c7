/*
 * encode and encodeToString make the same call. Flags are android.util.Base64 flags such as
 * NO_WRAP, and decode throws IllegalArgumentException on malformed input.
 */
package com.netease.mcount.util;

import android.util.Base64;

/**
 * Base64 for the tracker's stored and sent texts
 */
public class TextCodec {
    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }
}
