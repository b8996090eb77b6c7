/*
 * Callback interface whose upload method receives a boolean flag and two strings.
 */
package com.netease.ngdetect.jni.listener;

public interface UploadDataCallback {
    public void upload(boolean is_upload, String hook_local_code, String hook_local_map_json_str);
}
