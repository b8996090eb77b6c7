/*
 * Static helpers for hashing, hex conversion, random bytes and reading a whole stream into memory;
 * each method stands alone and no state is shared between them.
 */
package com.netease.mpay.oversea;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CryptoUtils {

    public static String sha256Hex(String str) {
        try {
            // Hashes the UTF-8 bytes of the string; any failure is logged and the method returns
            // null, so callers must handle a null result.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF stops negative bytes from sign-extending, and single digits
                // get a leading zero, so a successful hash is 64 lowercase hex characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            Logger3.logException(e);
        }
        return null;
    }

    public static byte[] md5(byte[] input) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        digest.update(input);
        return digest.digest();
    }

    public static byte[] hexToBytes(String s) {
        // A null string yields an empty array.
        if (s == null) {
            return "".getBytes();
        }
        int len = s.length();
        // Each pair of hex digits becomes one byte, so the input needs an even length; for example
        // "0aff" gives the bytes 0x0A and 0xFF.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(0xFF & bytes[i]));
        }
        return sb.toString();
    }

    public static byte[] randomBytes(int length) {
        SecureRandom random = new SecureRandom();
        byte[] result = new byte[length];
        random.nextBytes(result);
        return result;
    }

    /**
     * Reads in 16 KB chunks until end of stream and returns every byte read; the stream is not
     * closed here.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int len;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.flush();
        return outputStream.toByteArray();
    }


}
