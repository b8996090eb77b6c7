/*
 * Downloads a list of media URLs into the app's external files directory and returns the list with
 * local paths filled in. Each download call submits one task to a shared pool of 64 threads. That
 * task fetches its items one after another, streaming video and audio bytes unchanged and
 * re-encoding images as JPEG, then calls onFinish on the pool thread with the same item objects in
 * input order. An IO error or an undecodable image gives that item an empty path instead of
 * stopping the batch.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownLoadTask {

    private static ExecutorService sDownloadPool = Executors.newFixedThreadPool(64);

    /**
     * Counter appended to file names, keeping names distinct when several files are created within
     * the same second.
     */
    private static final AtomicInteger sFileIndex = new AtomicInteger();

    public enum Type {
        Image,
        Video,
        Audio,
    }

    /**
     * Inner, non-static class, so instances are created through a DownLoadTask object; download
     * fills in path.
     */
    public class DownloadItem {
        public String url;
        public String key;
        public String path;
        public Type type;
        public String defaultSuffix;

        public DownloadItem(String url, Type type, String key, String defaultSuffix) {
            this.url = url;
            this.type = type;
            this.key = key;
            this.defaultSuffix = defaultSuffix;
        }
    }

    public interface callback {
        void onFinish(ArrayList<DownloadItem> items);
    }

    public static void download(final Activity activity, final ArrayList<DownloadItem> items, final callback callback) {
        sDownloadPool.submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<DownloadItem> result = new ArrayList<>();
                for (DownloadItem item : items) {
                    switch (item.type) {
                        case Video:
                        case Audio:
                            item.path = downloadVideo(activity, item);
                            break;
                        case Image:
                            item.path = downloadImage(activity, item);
                            break;
                    }
                    // Items whose path is "" are still added, so the result matches the input's
                    // size and order.
                    result.add(item);
                }
                if (callback != null) {
                    // Runs on the pool thread, so callers that touch views must switch to the main
                    // thread.
                    callback.onFinish(result);
                }
            }
        });

    }

    private static String getSuffix(DownloadItem item) {
        String suffix = item.defaultSuffix;

        // Uses the text from the last dot only when no '/', '?' or '#' follows it: "h/a/b.mp4"
        // gives ".mp4", while "h/a.b/c" and "x.jpg?s=1" keep defaultSuffix.
        int index = item.url.lastIndexOf(".");
        if (index > 0 && index < item.url.length() && item.url.indexOf('/', index) < 0
                && item.url.indexOf('?', index) < 0 && item.url.indexOf('#', index) < 0) {
            suffix = item.url.substring(index);
        }

        return suffix;
    }

    private static String downloadVideo(Activity activity, DownloadItem item) {
        // Name is unifb_, the current Unix time in seconds, the counter and the suffix, e.g.
        // unifb_<seconds>_3.mp4.
        File videoFile = new File(activity.getExternalFilesDir(null), "unifb_" + System.currentTimeMillis() / 1000 + "_" + sFileIndex.incrementAndGet() + getSuffix(item));

        try {
            URL url = new URL(item.url);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(videoFile);
            int length = -1;
            byte[] bufferBuffer = new byte[1024 * 8];

            // Copies in 8 KB chunks until read returns -1; an IOException makes the method return
            // "".
            while ((length = is.read(bufferBuffer)) > 0) {
                fos.write(bufferBuffer, 0, length); //写入输出流
            }

            fos.flush();
            fos.close();
            is.close();

            return videoFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    private static String downloadImage(Activity activity, DownloadItem item) {
        File imageFile = new File(activity.getExternalFilesDir(null), "unifb_" + System.currentTimeMillis() / 1000 + "_" + sFileIndex.incrementAndGet() + getSuffix(item));

        try {
            URL url = new URL(item.url);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // The whole image is decoded in memory. If it cannot be decoded, "" is returned and no
            // file is created.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                is.close();
                return "";
            }

            FileOutputStream fos = new FileOutputStream(imageFile);
            // The bytes are always JPEG at quality 80, whatever suffix the file name took from the
            // URL.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();

            bitmap.recycle();
            is.close();

            return imageFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }
}
