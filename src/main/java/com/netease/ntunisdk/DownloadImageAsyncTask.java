/*
 * Downloads the image a ShareInfo points to, saves it as a JPEG in the app's external files
 * directory, and repoints the share at that local file. download() starts the task. A cancelable
 * spinner is shown while the background step fetches and saves the image. The callback then gets
 * the outcome. Cancelling the spinner reports failure at once and sets a flag so the result is not
 * reported again.
 */
package com.netease.ntunisdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.netease.ntunisdk.base.ShareInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadImageAsyncTask extends AsyncTask<Void, Integer, String> {

    protected final File filePath;
    protected final ShareInfo shareInfo;

    protected String defaultSuffix = ".jpg";
    protected String getSuffix(String url){
        String suffix = defaultSuffix;
        String name = url.split("[?#]", 2)[0];
        name = name.substring(name.lastIndexOf('/') + 1);
        int postPos = name.lastIndexOf(".");
        if(postPos > 0 && postPos < name.length()){
            suffix = name.substring(postPos);
        }
        return suffix;
    }

    static void download(Context context, ShareInfo shareInfo, FbMediaProcessCallback callback){
        DownloadImageAsyncTask downloader = new DownloadImageAsyncTask(context,shareInfo,callback);
        downloader.execute();
    }

    /**
     * Held weakly so the task does not keep the Context alive; onPreExecute needs it to still
     * exist to build the dialog.
     */
    private final WeakReference<Context> ref;
    private final FbMediaProcessCallback callback;
    private ProgressDialog progressDialog;

    DownloadImageAsyncTask(Context context, ShareInfo shareInfo, FbMediaProcessCallback callback) {
        this.shareInfo = shareInfo;
        this.ref = new WeakReference<Context>(context);
        this.callback = callback;

        // The name uses whole seconds, so two tasks started in the same second with the same
        // suffix get the same path.
        filePath = new File(context.getExternalFilesDir(null), "unifb_" + System.currentTimeMillis()/1000 + getSuffix(shareInfo.getImage()));
    }

    /**
     * Set by the cancel listener, which has already reported failure, so onPostExecute must not
     * report again.
     */
    private boolean canceled = false;

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(ref.get());
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                canceled = true;
                DownloadImageAsyncTask.this.cancel(true);
                if (callback != null) {
                    callback.done(false, shareInfo.getImage());
                }
            }
        });

        this.progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... urls) {
        String url = shareInfo.getImage();

        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

            Bitmap mBitmap = BitmapFactory.decodeStream(is);
            // decodeStream yields null for bytes it cannot decode; the empty string is the failure
            // signal read by onPostExecute.
            if (mBitmap == null) {
                is.close();
                return "";
            }
            FileOutputStream stream = new FileOutputStream(filePath);
            mBitmap.compress(Bitmap.CompressFormat.JPEG,80, stream);
            stream.close();
            mBitmap.recycle();
            is.close();

            String localPath = filePath.getPath();
            // This changes the caller's ShareInfo, so the callback and later users get the local
            // path instead of the URL.
            shareInfo.setImage(localPath);

            return localPath;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (!canceled) {
            if (callback != null) {
                // A non-empty result means success; getImage() is then the local path, otherwise
                // still the original URL.
                callback.done(!"".equals(result), shareInfo.getImage());
            }
        }
        progressDialog.dismiss();
    }
}
