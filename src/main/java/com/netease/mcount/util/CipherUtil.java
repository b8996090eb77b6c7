package com.netease.mcount.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with a key and IV made from the MD5 of the given key: the event-mapping files and the client info
 */
public class CipherUtil {
    private static final String CLIENT_INFO_KEY = "mcount_client_info";

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, "AES"), new IvParameterSpec(digest));
        return cipher;
    }

    public static byte[] encrypt(byte[] data, String key) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
            return new byte[0];
        }
    }

    public static byte[] decrypt(byte[] data, String key) {
        try {
            return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
            return new byte[0];
        }
    }

    /** The text encrypted with the client-info key, Base64 */
    public static String encrypt(String text) {
        return Base64.encodeToString(encrypt(text.getBytes(StandardCharsets.UTF_8), CLIENT_INFO_KEY), Base64.NO_WRAP);
    }
}
