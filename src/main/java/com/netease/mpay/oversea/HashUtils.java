package com.netease.mpay.oversea;

/** A short stable name for a text: the hex MD5 of its UTF-8 bytes. */
public class HashUtils {
    public static String hash(String text) {
        try {
            return CryptoUtils.bytesToHex(CryptoUtils.md5(text == null ? new byte[0] : text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }
}
