/*
 * Keeps one named byte array in a file, placed in a subfolder named by the hex MD5 of the UUID
 * from SdkContext's helper, with an older location without that subfolder kept alongside. The
 * constructor creates both folders and fixes the two paths. readData and writeData first copy the
 * older file into the new place when only the older one exists, then read or write the new file;
 * writeData also rewrites the older file if it is still there. When externalStorage is false the
 * files sit in shared storage and every access first checks storage permission.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CachedFileStore extends PaddedCipher {
    private Context context;
    private String[] keyParts;
    private String name2;
    private String cacheName;

    private boolean externalStorage = false;
    private String primaryPath;
    private String legacyPath;

    public CachedFileStore(Context context, String key, String name2, boolean isExternal) {
        super(key);
        // An Activity is replaced by its application context so the store does not hold the
        // Activity.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        // Keeps the given context if getApplicationContext returned null.
        if (null == this.context) {
            this.context = context;
        }
        this.externalStorage = isExternal;
        this.name2 = name2;
        this.cacheName = name2;

        // build directory
        String secret = SdkContext.getInstance().getHelper().getUuid();
        // Without a UUID keyParts stays null, the primary path gets no hashed subfolder, and it
        // then equals the legacy path.
        if (TextUtils.isEmpty(secret)) {
            keyParts = null;
        } else {
            keyParts = new String[] { CryptoUtils.bytesToHex(CryptoUtils.md5(secret.getBytes())) };
        }

        // check primary directory exist
        CacheDirs.ensureDir(context, null, isExternal);

        // check secondary directory exist
        CacheDirs.ensureDir(context, keyParts, externalStorage);

        // Example: with isExternal true and hash h, primaryPath is <external cache>/h/<name2> and
        // legacyPath is <external cache>/<name2>.
        this.primaryPath = CacheDirs.buildDirPathWithName(context, keyParts, cacheName, externalStorage);
        this.legacyPath = CacheDirs.getCacheDirFor(context, this.name2, isExternal);
    }

    private synchronized void migrateLegacyCache() {
        // Without permission the copy is skipped with no error.
        if(!externalStorage) {
            // 公共存储目录的读写需要存储权限
            if (!CommonUtils.hasStoragePermission(context)) {
                return;
            }
        }

        try {
            File pfile = new File(primaryPath);
            File file = new File(legacyPath);
            // Copies only when the new file is absent and the old one exists, so an existing new
            // file is never overwritten here.
            if (!pfile.exists() && file.exists()) {
                pfile.createNewFile();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(file);
                    out = new FileOutputStream(pfile);
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    if (null != in) {
                        in.close();
                    }

                    if (null != out) {
                        out.close();
                    }
                }
            }
        } catch (IOException e) {
            Logger3.logException(e);
        }
    }

    /**
     * The new file is written, then the older file gets the same bytes only if it already exists.
     */
    protected void writeData(byte[] iv) {
        migrateLegacyCache();
        writeFile(keyParts, iv);
        writeBackupFile(iv);
    }

    protected byte[] readData() {
        // Returns null without permission, when no file exists, or on any read error.
        if(!externalStorage) {
            // 公共存储目录的读写需要存储权限
            if (!CommonUtils.hasStoragePermission(context)) {
                return null;
            }
        }
        FileInputStream in = null;
        try {
            migrateLegacyCache();
            File file = new File(primaryPath);
            if (!file.exists()) {
                return null;
            }

            in = new FileInputStream(file);
            // The buffer size comes from available() and is filled by one read call.
            byte[] data = new byte[in.available()];
            in.read(data);
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (null != in)
                    in.close();
            } catch (Exception e) {
                Logger3.logException(e);
            }
        }
    }

    private void writeFile(String[] keyParts, byte[] iv) {
        writeBytesTo(keyParts, iv , primaryPath);
    }

    private void writeBytesTo(String[] keyParts, byte[] bytes, String path) {
        // A null array writes nothing and leaves any old file in place.
        if (null == bytes)
            return;

        if(!externalStorage) {
            // 公共存储目录的读写需要存储权限
            if (!CommonUtils.hasStoragePermission(context)) {
                return;
            }
        }

        FileOutputStream out = null;
        try {
            File file = new File(path);
            // The old file is deleted and recreated so the new bytes replace it entirely.
            if (file.exists()) {
                file.delete();
            }
            {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
            }

            file.createNewFile();
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (Exception e) {
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (Exception e) {
                Logger3.logException(e);
            }
        }
    }

    private void writeBackupFile(byte[] iv) {
        File backFile = new File(legacyPath);
        // Only refreshes an older file that exists; it is never created here.
        if (backFile.exists()) {
            writeBytesTo(null, iv, legacyPath);
        }
    }

    public static class CacheDirs {
        private static String buildDirPathWithName(Context context, String[] keyParts, String name, boolean isExternal) {
            // buildDirPath ends in a separator, so the name is appended directly.
            return buildDirPath(context, keyParts, isExternal) + name;
        }

        public static String buildDirPath(Context context, String[] keyParts, boolean isExternal) {
            StringBuilder sb = null;
            // True uses the app's external cache dir, or the internal files dir when that is
            // missing or not writable; false uses the fixed folder netease/mpay/oversea/preference
            // under shared external storage.
            if (isExternal) {
                File outFile = context.getExternalCacheDir();
                if (outFile == null || !outFile.canWrite()) {
                    outFile = context.getFilesDir();
                }
                sb = new StringBuilder(outFile.getAbsolutePath());
            } else {
                String esdPath = Environment.getExternalStorageDirectory().getPath();
                // An empty storage path falls back to /sdcard.
                if (esdPath.equals("")) {
                    esdPath = "/sdcard";
                }

                sb = new StringBuilder(esdPath);
                sb.append(File.separator).append("netease").append(File.separator).append("mpay")
                        .append(File.separator).append("oversea").append(File.separator)
                        .append("preference");
            }
            sb.append(File.separator);
            // Each key part adds one folder level ending in a separator.
            if (null != keyParts) {
                for (String keyPart : keyParts) {
                    sb.append(keyPart);
                    sb.append(File.separator);
                }
            }
            return sb.toString();
        }

        public static String getCacheDirFor(Context context, String name, boolean isExternal) {
            return buildDirPathWithName(context, null, name, isExternal);
        }

        private static void ensureDir(Context context, String[] keyParts, boolean externalStorage) {
            File dir = new File(buildDirPath(context, keyParts, externalStorage));
            // The mkdirs result is ignored.
            dir.mkdirs();
        }
    }
}
