/*
 * Saves a bitmap to shared storage and returns true or false. It writes through MediaStore when
 * AppInfo.isQPlus() is true, and otherwise to a plain file under the given directory followed by a
 * media-scan broadcast. The finally block closes the stream and recycles the bitmap on every path,
 * so the caller's bitmap cannot be used after the call. getCameraDir resolves, and creates if
 * needed, the public DCIM/Camera folder.
 */
package com.netease.mpay.oversea;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaSaver extends PaddedCipher {
    public static final String SAVE_DIR = Environment.DIRECTORY_PICTURES + "/NetEaseGame";

    public static boolean saveBitmap(Bitmap bitmap, String saveDir, String filename, String mimeType) {

        AppInfo appInfo = SdkContext.getInstance().getHelper();

        OutputStream fos = null;
        try {

            // This branch ignores saveDir. On Android 10 and later the item is placed under
            // DCIM/Camera through RELATIVE_PATH.
            if (appInfo.isQPlus()) {
                ContentResolver resolver = appInfo.getContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                contentValues.put(MediaStore.MediaColumns.TITLE, "MPAY");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //Android 10及以上适配
                    contentValues.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, appInfo.getPackageName());
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
                }
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(uri);
            } else {
                // This path needs saveDir to point at a writable location. Missing parent folders
                // are created first, and an existing file is overwritten.
                File file = new File(saveDir, filename);

                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file));
                appInfo.getContext().sendBroadcast(intent);
            }
            // Only the exact type "image/png" gives PNG. Any other type, such as "image/jpeg" or
            // "image/webp", is written as JPEG at quality 100.
            bitmap.compress(mimeType.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);

        } catch (Exception e) {
            // Any failure while resolving, opening or writing turns into false, and the finally
            // block below still runs.
            e.printStackTrace();
            return false;
        } finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // Reached only when no exception was thrown.
        return true;
    }

    public static String getCameraDir() {
        // mkdir creates just the Camera folder itself, inside the public DCIM directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * The class offers only static methods. This constructor passes null to PaddedCipher and is
     * reachable only from subclasses or the same package.
     */
    protected MediaSaver() {
        super(null);
    }

}
