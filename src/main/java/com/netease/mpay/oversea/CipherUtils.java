/*
 * Encrypts and decrypts byte arrays with AES/ECB/PKCS5Padding through one private helper. The
 * String overloads make the key by passing the password through CryptoUtils.md5. The byte[]
 * overloads hand the key on as it is, and the helper hashes it only when its length doesn't fit
 * AES.
 */
package com.netease.mpay.oversea;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES for the stores (a key made from a name) and for the device key the server hands out; null when it can't be done */
public class CipherUtils {
    public static byte[] encrypt(byte[] data, String password) {
        return password == null ? null : cipher(Cipher.ENCRYPT_MODE, data, CryptoUtils.md5(password.getBytes()));
    }

    public static byte[] decrypt(byte[] data, String password) {
        return password == null ? null : cipher(Cipher.DECRYPT_MODE, data, CryptoUtils.md5(password.getBytes()));
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return cipher(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return cipher(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] cipher(int mode, byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            // Keys of 16, 24 or 32 bytes are used as given. Any other length, say 20 bytes, goes
            // through CryptoUtils.md5 first.
            if (key.length != 16 && key.length != 24 && key.length != 32) {
                key = CryptoUtils.md5(key);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Logger3.logDebug("cipher failed: " + e);
            return null;
        }
    }
}
