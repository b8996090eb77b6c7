/*
 * Finds a skin APK and copies it into a skin folder, either from a file on disk or after first
 * copying an asset into the cache. A zip that has AndroidManifest.xml at its root is an APK
 * already and is copied whole. Any other zip is searched for an .apk entry, and that entry is
 * extracted. In every case the result is an absolute path inside dir, or null.
 */
package com.netease.ntunisdk.ngplugin.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Puts a skin plug-in's APK into the skin folder: the file itself, or the APK a skin zip holds. */
public class PluginFileUtils {
    /**
     * The skin folder is "ngplugin_skin" under the app's private files directory.
     */
    public static String spliceSkinPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "ngplugin_skin";
    }

    /** the path of the skin APK in dir; the zip's APK named packageName.apk, or its first APK; null when none */
    public static String unzip(String file, String dir, String packageName) {
        File skinDir = new File(dir);
        // The folder is created when it is missing, and a failure to create it ends the method
        // with null.
        if (!skinDir.isDirectory() && !skinDir.mkdirs()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(file)) {
            // The copy keeps the source file's name and lands directly in skinDir.
            File target = new File(skinDir, new File(file).getName());
            // APKs are zip files, so a manifest entry marks the file itself as the plug-in.
            if (zip.getEntry("AndroidManifest.xml") != null) {
                try (InputStream in = new java.io.FileInputStream(file)) {
                    copy(in, target);
                }
                return target.getAbsolutePath();
            }
            ZipEntry apk = null;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                String name = new File(entry.getName()).getName();
                // The first .apk entry is kept unless a later one is named packageName.apk. For
                // example, with entries a.apk, b.apk, game.apk and packageName "game", the result
                // is game.apk; without game.apk, it is a.apk.
                if (name.endsWith(".apk") && (apk == null || name.equals(packageName + ".apk"))) {
                    apk = entry;
                }
            }
            if (apk == null) {
                return null;
            }
            // Any folders in the entry's name are stripped, so the APK is written flat into
            // skinDir.
            target = new File(skinDir, new File(apk.getName()).getName());
            try (InputStream in = zip.getInputStream(apk)) {
                copy(in, target);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            PluginLogger.detail("PluginFileUtils unzip " + file + " failed: " + e);
            return null;
        }
    }

    public static String unzipCopyFromAssets(Context context, String assetName, String dir, String packageName) {
        if (TextUtils.isEmpty(assetName)) {
            return null;
        }
        // The asset is copied to the cache first because ZipFile needs a real file path.
        File copied = new File(context.getCacheDir(), assetName);
        try (InputStream in = context.getAssets().open(assetName)) {
            copy(in, copied);
            return unzip(copied.getAbsolutePath(), dir, packageName);
        } catch (IOException e) {
            PluginLogger.detail("PluginFileUtils no skin asset " + assetName + ": " + e);
            return null;
        } finally {
            // The cache copy is deleted whether unzip succeeds or not; by then its APK has already
            // been copied into dir.
            copied.delete();
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        // Any file at the target is removed before it is rewritten, so the copy replaces it.
        target.delete();
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
