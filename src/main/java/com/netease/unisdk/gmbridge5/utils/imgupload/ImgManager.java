package com.netease.unisdk.gmbridge5.utils.imgupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;
import com.netease.unisdk.gmbridge5.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** Pictures for the GM page: a JPEG copy under a size limit, and its upload (the server answers {"path": ...}). */
public class ImgManager {
    private static final String TAG = "gm_bridge ImgManager";

    public static String createSuitableImgFile(Context context, Object source, int maxBytes) {
        try {
            Bitmap bitmap;
            if (source instanceof Uri) {
                try (InputStream in = context.getContentResolver().openInputStream((Uri) source)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(String.valueOf(source));
            }
            if (bitmap == null) {
                return null;
            }
            byte[] jpeg;
            int quality = 90;
            do {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                jpeg = out.toByteArray();
                quality -= 10;
            } while (jpeg.length > maxBytes && quality > 10);
            String path = FileUtil.getImgSavePath(context);
            try (OutputStream out = new FileOutputStream(path)) {
                out.write(jpeg);
            }
            return path;
        } catch (Exception e) {
            NgLog.e(TAG, "createSuitableImgFile: " + e.getMessage());
            return null;
        }
    }

    public static void uploadImg(final Context context, final UploadInfo info, final Object targetImg,
                                 final IUploadFinishListener listener) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                String path = null;
                String file = targetImg instanceof String ? (String) targetImg
                        : createSuitableImgFile(context, targetImg, 2 * 1024 * 1024);
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(info.url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "image/jpeg");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(java.nio.file.Files.readAllBytes(new File(file).toPath()));
                    }
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            body.write(buffer, 0, n);
                        }
                        path = new JSONObject(body.toString("UTF-8")).optString("path");
                    }
                } catch (Exception e) {
                    NgLog.e(TAG, "uploadImg: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final String result = path;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(result, info.callback);
                    }
                });
            }
        });
    }
}
