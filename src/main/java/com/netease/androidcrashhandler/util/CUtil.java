/*
 * File and storage helpers for the crash handler: copying files, writing and reading whole UTF-8
 * text files, listing a folder newest first, MD5 hex digests, and string values kept in a private
 * preferences file. Failures come back as false, an empty string or null instead of exceptions;
 * the copy, write and read helpers also log the cause.
 */
package com.netease.androidcrashhandler.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.init.InitProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public class CUtil {
    /**
     * Name of the private SharedPreferences file that getStringInfo and setStringInfo share.
     */
    private static final String SP_NAME = "crashhunter_info";

    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        // A missing or non-regular source returns false before the destination is opened, so no
        // empty destination file is created.
        if (!src.isFile()) {
            LogUtils.w("trace", "CUtil [copyFile] src not exist: " + srcPath);
            return false;
        }
        // An existing destination is truncated; a failure partway through leaves a partial copy
        // and returns false.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            LogUtils.w("trace", "CUtil [copyFile] Exception=" + e);
            return false;
        }
    }

    /**
     * 把当前参数文件拷贝到 dir
     */
    public static boolean copyParamFile(String dir) {
        // Copies from the upload directory joined with /, e.g. dir x gives x/crashhunter.param as
        // the destination.
        return copyFile(InitProxy.sUploadFilePath + "/" + ParamsInfo.FILE_NAME, dir + "/" + ParamsInfo.FILE_NAME);
    }

    public static boolean str2File(String content, String dir, String fileName) {
        // Null arguments are refused, so null content never becomes an empty file.
        if (content == null || dir == null || fileName == null) {
            return false;
        }
        File file = new File(dir, fileName);
        // Creates missing parent folders first; if that fails, the write below throws and is
        // logged.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Replaces the whole file each time rather than appending.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogUtils.w("trace", "CUtil [str2File] Exception=" + e);
            return false;
        }
    }

    public static String file2Str(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file's length when it is opened. The loop stops when
            // the buffer is full or the stream ends, and only the bytes read are decoded, so a
            // file that shrank gives its shorter content.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.w("trace", "CUtil [file2Str] Exception=" + e);
            return "";
        }
    }

    /**
     * 加载 so 的目录
     */
    public static String getOriginalSoPath() {
        Context context = NTCrashHunterKit.sharedKit().getContext();
        // Returns an empty string before NTCrashHunterKit.init has set the context.
        if (context == null) {
            return "";
        }
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * 目录下的文件，按修改时间从新到旧排序
     */
    public static File[] orderFileByDate(String dir) {
        File[] files = new File(dir).listFiles();
        // Null when the path is not a folder that can be listed.
        if (files == null) {
            return null;
        }
        // Compares b to a so later times come first, e.g. times 5 and 9 sort as 9, 5.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return files;
    }

    public static String str2MD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, giving 32 characters for the 16-byte
                // digest; a negative byte such as -1 prints as ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Also reached for null content, which throws before hashing.
            return "";
        }
    }

    public static String getStringInfo(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing key gives an empty string.
        return sp.getString(key, "");
    }

    public static void setStringInfo(Context context, String key, String value) {
        // apply writes in the background: reads see the value at once, though it may not be on
        // disk yet.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
