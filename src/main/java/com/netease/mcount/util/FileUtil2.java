/*
 * Reads a whole stream into a UTF-8 string, and writes a string to a file path as UTF-8, replacing
 * any existing content.
 */
package com.netease.mcount.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil2 {
    /**
     * Reads the stream to its end but does not close it, so the caller still owns it.
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    public static void writeString(String path, String text) throws IOException {
        // FileOutputStream truncates an existing file, and try-with-resources closes it even when
        // the write throws.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
