package com.netease.unisdk.gmbridge5.utils;

import android.content.Context;

import com.netease.unisdk.gmbridge5.log.NgLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    private static final String TAG = "gm_bridge FileUtil";

    /** a new file name for a camera photo in the app's pictures folder */
    public static String getImgSavePath(Context context) {
        File dir = context.getExternalFilesDir("Pictures");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        dir.mkdirs();
        return new File(dir, "gm_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static boolean copyFileFromAssets(Context context, String assetName, String path) {
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(path)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            NgLog.w(TAG, "copyFileFromAssets " + assetName + ": " + e.getMessage());
            new File(path).delete();
            return false;
        }
    }

    public static void unZipFolder(String zipPath, String dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                String base = new File(dir).getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(base) && !targetPath.startsWith(base + File.separator)) {
                    throw new IOException("zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(zip, out);
                    }
                }
            }
        }
    }

    public static String readFile(String path, String charset) {
        try (InputStream in = new FileInputStream(path)) {
            return read(in, charset);
        } catch (IOException e) {
            NgLog.w(TAG, "readFile " + path + ": " + e.getMessage());
            return null;
        }
    }

    public static String readAssetsFileAsString(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return read(in, "UTF-8");
        } catch (IOException e) {
            NgLog.w(TAG, "readAssetsFileAsString " + assetName + ": " + e.getMessage());
            return null;
        }
    }

    private static String read(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString(charset);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
