/*
 * Downloads an image from a URL on a background thread while a modal, indeterminate progress
 * dialog is shown. It re-encodes the image as JPEG at quality 80 into the app's external files
 * directory and reports the saved path through an FbMediaProcessCallback. The static download
 * method builds and executes the task: onPreExecute shows the dialog, doInBackground fetches and
 * writes the file, and onPostExecute reports the result and dismisses the dialog. Cancelling the
 * dialog sets a shared flag, so only the cancel handler reports, and it reports failure.
 */
package com.netease.ntunisdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadImageFileAsyncTask extends AsyncTask<Void, Integer, String> {

    protected String url;
    private final WeakReference<Context> ref;
    private final FbMediaProcessCallback callback;
    private ProgressDialog progressDialog;
    protected final File filePath;
    protected String defaultSuffix = ".jpg";
    private boolean canceled = false;

    DownloadImageFileAsyncTask(Context ctx0, String url, FbMediaProcessCallback callback) {
        this.url = url;
        this.ref = new WeakReference<>(ctx0);
        this.callback = callback;
        // The name is "unifb_", then the current time in whole seconds, then the suffix taken from
        // the URL, e.g. "unifb_<seconds>.png" for a URL ending in ".png".
        this.filePath = new File(ctx0.getExternalFilesDir(null), "unifb_" + System.currentTimeMillis() / 1000 + getSuffix(url));
    }

    static void download(Context ctx0, String uri, FbMediaProcessCallback callback) {
        DownloadImageFileAsyncTask task = new DownloadImageFileAsyncTask(ctx0, uri, callback);
        task.execute();
    }

    protected String getSuffix(String url) {

        String suffix = defaultSuffix;
        String path = url.split("[?#]", 2)[0];
        int idx = path.lastIndexOf(".");
        if (idx > 0 && idx > path.lastIndexOf("/") && idx < path.length()) {
            suffix = path.substring(idx);
        }
        return suffix;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(ref.get());
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);

        // The dialog can't be closed by an outside touch, but cancelling it (e.g. with Back)
        // reports failure at once with an empty path. It also interrupts the task, and the flag
        // keeps onPostExecute from reporting a second time.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                canceled = true;
                DownloadImageFileAsyncTask.this.cancel(true);

                if (callback != null) {
                    callback.done(false, "");
                }
            }
        });

        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            URL url = new URL(this.url);
            HttpURLConnection c = (HttpURLConnection)url.openConnection();
            c.setDoInput(true);
            c.connect();
            InputStream in = c.getInputStream();
            // The whole image is decoded in memory; null means the bytes are not a decodable
            // image, which is reported as an empty path.
            Bitmap bmp = BitmapFactory.decodeStream(in);
            if (bmp == null) {
                in.close();
                return "";
            }
            FileOutputStream bmpStream = new FileOutputStream(filePath);
            // The image is always written as JPEG, whatever suffix the file name got.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, bmpStream);
            bmpStream.close();
            bmp.recycle();
            in.close();

            return filePath.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after an IOException; an empty string is the failure value that onPostExecute
        // checks for.
        return "";
    }

    @Override
    protected void onPostExecute(String path) {

        if(!canceled && callback != null) {

            // Success means a non-empty path; the dialog is dismissed after the callback has run.
            callback.done(path != null && path.length() > 0, path);
        }
        progressDialog.dismiss();
    }
}
