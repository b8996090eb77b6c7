package com.netease.mpay.oversea;

/**
 * Background task that fetches a bitmap from its provider and hands it, with the URL and token, to
 * MediaSaver.saveBitmap as a PNG. The Boolean result is passed on unchanged to the base
 * post-execute step.
 */
public class ImageUploadTask extends ThreadUtils<Void, Void, Boolean> {
    private BitmapProvider imageSource;
    private String uploadUrl;
    private String token;

    public ImageUploadTask(String token, String uploadUrl, BitmapProvider bmpProvider) {
        this.imageSource = bmpProvider;
        this.uploadUrl = uploadUrl;
        this.token = token;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The bitmap is fetched at run time on the background thread, not when the task is built.
        return MediaSaver.saveBitmap(imageSource.getBitmap(), uploadUrl, token, "image/png");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
