package com.netease.unisdk.gmbridge5.utils.imgupload;

public interface IUploadFinishListener {
    /** path: where the server keeps the picture, empty when the upload failed */
    void onFinish(String path, String callback);
}
