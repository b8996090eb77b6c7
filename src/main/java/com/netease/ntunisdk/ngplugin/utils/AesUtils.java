/*
 * Decrypts a hex-encoded AES/ECB ciphertext, using the UTF-8 bytes of the key string as the AES
 * key, and answers an empty string when anything fails.
 */
package com.netease.ntunisdk.ngplugin.utils;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    /** AES/ECB of a hex string with the key's bytes; "" when the key or the text is not right */
    public static String decrypt(String hex, String key) {
        try {
            // Two hex digits make one byte, and an odd last digit is dropped. For example, "a1b"
            // gives the single byte 0xA1.
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes must number 16, 24 or 32, or init throws and the method
            // returns "".
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PluginLogger.detail("AesUtils decrypt failed: " + e);
            return "";
        }
    }
}
