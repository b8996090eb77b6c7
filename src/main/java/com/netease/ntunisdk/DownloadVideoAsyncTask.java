/*
 * A variant of the image download task that copies the response body byte for byte into the target
 * file instead of decoding it, so it suits video and audio. downloadVideo and downloadAudio differ
 * only in the default suffix they pass. The progress dialog, cancel handling and callback
 * reporting are inherited unchanged from the parent task.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class  DownloadVideoAsyncTask extends DownloadImageFileAsyncTask {

    static void downloadVideo(Context ctx0, String title, String uri, FbMediaProcessCallback callback) {
        DownloadVideoAsyncTask task = new DownloadVideoAsyncTask(ctx0, uri, callback, ".mp4");
        task.execute();
    }

    static void downloadAudio(Context ctx0, String title, String uri, FbMediaProcessCallback callback) {
        DownloadVideoAsyncTask task = new DownloadVideoAsyncTask(ctx0, uri, callback, ".mp3");
        task.execute();
    }

    DownloadVideoAsyncTask(Context ctx0, String url, FbMediaProcessCallback callback, String defaultSuffix) {
        super(ctx0, url, callback);

        this.defaultSuffix = defaultSuffix;
    }

    @Override
    protected String doInBackground(Void... params) {

        InputStream in = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(this.url);
            HttpURLConnection c = (HttpURLConnection)url.openConnection();
            // Five-second limits apply to connecting and to each read; a stall throws, and the
            // task ends with the empty-string failure result.
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoInput(true);
            c.connect();
            in = c.getInputStream();

            fos = new FileOutputStream(filePath);

            byte[] dataBuffer = new byte[8192];

            int x;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((x = in.read(dataBuffer)) > 0) {
                fos.write(dataBuffer, 0, x);
            }

            fos.flush();

            // The path is returned only after the whole body has been written and flushed.
            String pathName = filePath.getPath();
            UniSdkUtils.i("Downloader", "download video success:" + pathName);
            return pathName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {

            // Both streams are closed in finally on success and failure alike; errors from close
            // are swallowed so they cannot replace the returned result.
            if(fos != null) {
                try {
                    fos.close();
                }
                catch (Exception e) {

                }
            }

            if(in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {

                }
            }

        }
        return "";
    }
}
