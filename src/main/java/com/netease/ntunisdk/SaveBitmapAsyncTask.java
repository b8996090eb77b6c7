/*
 * Writes the ShareInfo's in-memory bitmap as JPEG at quality 80 to a time-named file in the app's
 * external files directory, on a background thread. It stores that path back into the ShareInfo's
 * image field and reports it to the callback on the main thread. Unlike the download task, it
 * shows no progress dialog and the user cannot cancel it.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.ntunisdk.base.ShareInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveBitmapAsyncTask extends AsyncTask<Void, Void, String> {

    private final ShareInfo shareInfo;
    private final File saveFile;
    private final FbMediaProcessCallback callback;

    static void save(Context ctx0, ShareInfo shareInfo, FbMediaProcessCallback callback) {
        SaveBitmapAsyncTask task = new SaveBitmapAsyncTask(ctx0, shareInfo, callback);
        task.execute();
    }
    private SaveBitmapAsyncTask(Context ctx0, ShareInfo shareInfo, FbMediaProcessCallback callback) {

        this.callback = callback;
        this.shareInfo = shareInfo;

        saveFile = new File(ctx0.getExternalFilesDir(null), "unifb_" + System.currentTimeMillis() / 1000 + ".jpg");
    }

    @Override
    protected String doInBackground(Void... params) {

        Bitmap bitmap = shareInfo.getShareBitmap();
        if (bitmap == null) {
            // With no bitmap, the empty path makes onPostExecute report failure.
            return "";
        }
        try {
            OutputStream bmpStream = new FileOutputStream(saveFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bmpStream);
            bmpStream.close();
            // The ShareInfo's bitmap is recycled here and can't be drawn again. A re-entered share
            // sees the non-empty image path and no longer reads the bitmap.
            bitmap.recycle();

            String path = saveFile.getPath();
            shareInfo.setImage(path);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed write returns null, and TextUtils.isEmpty treats null and "" alike, so both are
        // reported as failure.
        return null;
    }

    @Override
    protected void onPostExecute(String path) {
        if(callback != null) {
            callback.done(!TextUtils.isEmpty(path), path);
        }
    }
}
