/*
 * Loads the localized UI strings for one language into a single static I18nInfo that the rest of
 * the bridge reads through getI18nInfo. preGMStrings copies a zip of string files from assets into
 * the app's files directory once and unpacks it into a gmbridge folder on a background thread.
 * loadData then prefers the unpacked string.<language>.json there and falls back to the copy
 * inside assets. The static instance stays null until loadData parses a file or setI18nInfo is
 * called, and a later load replaces it.
 */
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.utils.FileUtil;

import java.io.File;

import org.json.JSONObject;

public class I18nManager {
    private static final String TAG = "gm_bridge#i18n";
    private static final String ASSETS_ZIP = "gmbridge_strings.zip";
    /**
     * %s is the language passed to loadData, so "en" gives gmbridge/string.en.json inside assets.
     */
    private static final String ASSETS_STRING_JSON = "gmbridge/string.%s.json";
    /**
     * Shared by every caller; null until a successful loadData or a setI18nInfo call.
     */
    private static I18nInfo sI18nInfo;

    public I18nManager() {
    }

    /**
     * Returns at once while the copy and unzip run on a new thread, so a loadData call made right
     * after may not find the unpacked files yet and will read from assets instead.
     */
    public static void preGMStrings(final Context context) {
        NgLog.d(TAG, "preGMStrings...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getFilesDir(), ASSETS_ZIP);
                NgLog.d(TAG, "zip path : " + file.getAbsolutePath());
                NgLog.d(TAG, "zip.exists() : " + file.exists());
                // Only unpack on the first run, right after the archive is copied out of assets
                if (file.exists()) {
                    return;
                }
                // Stops if the copy reports failure, so nothing is unpacked on this run.
                if (!FileUtil.copyFileFromAssets(context, ASSETS_ZIP, file.getAbsolutePath())) {
                    return;
                }
                File dir = new File(context.getFilesDir(), "gmbridge");
                NgLog.d(TAG, "dir : " + dir.getPath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                try {
                    // Exceptions from unpacking are only printed; the zip already exists at this
                    // point, so later calls take the early return above and do not unpack again.
                    FileUtil.unZipFolder(file.getAbsolutePath(), dir.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads the unpacked folder first and uses the bundled asset only if that file is missing or
     * empty. If both give nothing, it returns and keeps whatever sI18nInfo held before.
     */
    public static void loadData(Context context, String language) {
        NgLog.d(TAG, "loadData : " + language);
        String jsonStr = null;
        File file = new File(context.getFilesDir(), "gmbridge");
        if(file.exists()) {
            // For language "en" the name is string.en.json, matching the asset path built from
            // ASSETS_STRING_JSON.
            String filename = String.format("string.%s.json", language);
            File f = new File(file, filename);
            NgLog.d(TAG, "read sd card, file path: " + f.getPath());
            NgLog.d(TAG, "read sd card, file isExists: " + f.exists());
            if(f.exists()){
                NgLog.d(TAG, "load from : " + f.getAbsolutePath());
                jsonStr = FileUtil.readFile(f.getAbsolutePath(), "UTF-8");
            }
        }

        if(TextUtils.isEmpty(jsonStr)) {
            NgLog.d(TAG, "read Assets");
            jsonStr = FileUtil.readAssetsFileAsString(context,
                    String.format(ASSETS_STRING_JSON, language));
        }

        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            // Parsing happens before sI18nInfo is replaced, so malformed text is only logged in
            // the catch and the previous instance stays. After a successful parse each optString
            // yields "" for a missing key, and the keys are the file's own names, not the field
            // names that toJsonStr uses.
            JSONObject jsonObject = new JSONObject(jsonStr);
            sI18nInfo = new I18nInfo();
            sI18nInfo.mASButtonTitleCamera = jsonObject.optString("ASButtonTitleCamera");
            sI18nInfo.mASButtonTitleLibrary = jsonObject.optString("ASButtonTitleLibrary");
            sI18nInfo.mFloatAlertTittle1 = jsonObject.optString("float_alert_tittle1");
            sI18nInfo.mFloatAlertTittle2 = jsonObject.optString("float_alert_tittle2");
            sI18nInfo.mFloatAlertCancel = jsonObject.optString("float_alert_cancel");
            sI18nInfo.mFloatAlertOk = jsonObject.optString("float_alert_ok");
            sI18nInfo.mFloatClose = jsonObject.optString("float_view_close");
            sI18nInfo.mSetCameraPermissionInAppTip = jsonObject.optString("android_set_camera_permission_tip");
            // An empty or missing camera-setting tip falls back to the
            // PHOTOLIBRARY_NOT_AVAILABLE_MSG entry; if that key is absent too, the field stays "".
            if (TextUtils.isEmpty(sI18nInfo.mSetCameraPermissionInAppTip)) {
                sI18nInfo.mSetCameraPermissionInAppTip = jsonObject.optString("PHOTOLIBRARY_NOT_AVAILABLE_MSG");
            }
            sI18nInfo.mCameraPermissionInAppTip = jsonObject.optString("android_camera_permission_tip");
            sI18nInfo.mStoragePermissionInAppTip = jsonObject.optString("android_storage_permission_tip");
            sI18nInfo.mRecordPermissionInAppTip = jsonObject.optString("android_record_permission_tip");
            sI18nInfo.mNeedCameraPermission = jsonObject.optString("need_camera_permission");
            sI18nInfo.mNeedRecordPermission = jsonObject.optString("need_record_permission");
            sI18nInfo.mNeedStoragePermission = jsonObject.optString("need_storage_permission");
            sI18nInfo.mSetStoragePermissionInAppTip = jsonObject.optString("android_set_storage_permission_tip");
            sI18nInfo.mSetRecordPermissionInAppTip = jsonObject.optString("android_set_record_permission_tip");
            sI18nInfo.mSaveImageTittle = jsonObject.optString("android_need_save_image_tittle");
            sI18nInfo.mSaveImageCancel = jsonObject.optString("android_save_image_cancel");
            sI18nInfo.mSaveImageOk = jsonObject.optString("android_need_save_image_ok");
            sI18nInfo.mSaveImageSuccessTip = jsonObject.optString("android_need_save_image_success_tip");
            sI18nInfo.mSaveImageFailTip = jsonObject.optString("android_need_save_image_fail_tip");
            sI18nInfo.mOpenCameraFailTip = jsonObject.optString("android_open_camera_fail_tip");
        } catch (Exception e) {
            NgLog.w(TAG, "i18n Exception  : " + e.getMessage());
        }

    }

    /**
     * Returns null if no load has succeeded yet; every caller gets the same instance, whose fields
     * are public and writable.
     */
    public static I18nInfo getI18nInfo() {
        return sI18nInfo;
    }

    /**
     * Replaces the shared instance outright, null included; a later loadData that parses a file
     * overwrites it.
     */
    public static void setI18nInfo(I18nInfo i18nInfo) {
        I18nManager.sI18nInfo = i18nInfo;
    }

}
