/*
 * Persists one guest record, exchanged as a JSON string through a StorageCallback, in a file under
 * the app's external files directory, in GuestPreferences, or in both. init must be called first:
 * it derives the key from the package name, picks the storage type by platform version, prepares
 * the file path and initialises GuestPreferences. Saving encrypts the JSON before writing it.
 * Loading reads the file, then preferences, then falls back to an empty object, and decrypts any
 * text that does not parse as JSON. Archiving writes a timestamped copy next to the main record.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

class ModelStorage {
    private enum StorageType {
        SP,
        ANDROID_DATA,
    }

    /**
     * This is only a relative path; initStorageFile resolves it under the app's external files
     * directory.
     */
    private static File guestFile = new File("UniSDK", "guest.json");
    private static StorageType storageType = StorageType.SP;
    /**
     * Stays null under SP storage, which readGuestJson checks before reading.
     */
    private static File storageFile;

    private static final String TAG = "ModelStorage";

    static interface StorageCallback {
        void setJson(String json);

        String getJson();
    }

    private static String packageKey;

    static void init(Context context) {
        Logger3.logInfo(TAG, "init");
        try {
            // The key is the Base64 of the package name in UTF-8; the platform default charset is
            // used if that encoding is unavailable.
            packageKey = Base64.encodeToString(context.getPackageName().getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            packageKey = Base64.encodeToString(context.getPackageName().getBytes(), Base64.DEFAULT);
        }
        chooseStorageType(context);
    }

    private static void initStorageFile(Context context) {
        switch (storageType) {
            case ANDROID_DATA:
                storageFile = new File(context.getExternalFilesDir(null), guestFile.getPath());
                ensureDirectory(storageFile.getParentFile());
                break;
            case SP:
            default:
        }
    }

    private static void chooseStorageType(Context context) {
        // From JELLY_BEAN_MR2 up, data is stored in the file as well as in preferences; older
        // versions use preferences alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            storageType = StorageType.ANDROID_DATA;
        } else {
            storageType = StorageType.SP;
        }
        Logger3.logInfo(TAG, "guest storage type: " + storageType);
        initStorageFile(context);

        GuestPreferences.init(context);
    }

    private static void writeToStorage(String json) {
        switch (storageType) {
            case ANDROID_DATA:
                writeFile(storageFile.getPath(), json);
                // falls through: file storage also keeps a copy in preferences
            case SP:
                GuestPreferences.saveValue(TAG, json);
            default:
                break;
        }
    }

    static void loadGuest(StorageCallback callback) {
        String json = readGuestJson();
        Logger3.logInfo(TAG, json + "");
        Logger3.logInfo(TAG, packageKey + "");
        // Plain JSON, including the "{}" fallback, is passed on unchanged; anything else is
        // treated as the encrypted form that saveGuest writes.
        if (!isJson(json)) {
            json = GuestCrypto.decryptGuest(json, packageKey);
            Logger3.logInfo(TAG, json + "");
        }
        callback.setJson(json);
    }

    /**
     * Recurses up to the first existing ancestor, then creates each missing directory on the way
     * back down, parent before child.
     */
    private static void ensureDirectory(File rootDirectory) {
        if (rootDirectory.exists()) {
            return;
        } else {
            ensureDirectory(rootDirectory.getParentFile());
        }
        boolean result = rootDirectory.mkdir();
        Logger3.logInfo(TAG, "mkdir " + rootDirectory + "-" + result);
    }

    static void saveGuest(StorageCallback callback) {
        String json = callback.getJson();
        json = GuestCrypto.simpleEncrypt(json, packageKey);
        Logger3.logInfo(TAG, json + "");
        Logger3.logInfo(TAG, packageKey + "");
        writeToStorage(json);
    }

    private static boolean isJson(String jsonStr) {
        boolean isJson = false;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            isJson = true;
        } catch (JSONException ignored) {

        }
        Logger3.logInfo(TAG, "likeJson: " + isJson);
        return isJson;
    }

    private static String readGuestJson() {
        // A missing file or a read error gives null, so preferences are tried next.
        String guest = storageFile != null ? readFile(storageFile.getPath()) : null;
        if (TextUtils.isEmpty(guest)) {
            guest = GuestPreferences.loadValue(TAG, "{}");
        }
        if (TextUtils.isEmpty(guest)) {
            guest = "{}";
        }
        return guest;
    }

    private static String readFile(String path) {
        File file;
        String json = null;
        try {
            file = new File(path);

            if (!file.exists()) {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            String str;
            // Lines are joined without their line breaks, so the result is the file's text with
            // the newlines removed.
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }
            json = builder.toString();
            reader.close();
        } catch (Exception e) {
            Logger3.logException(e);
        }

        return json;
    }

    private static void saveHistory(String json) {
        // The millisecond timestamp gives each archive a distinct name, so repeated archives do
        // not overwrite each other unless they are made in the same millisecond.
        String filename = "history-" + System.currentTimeMillis();
        switch (storageType) {
            case ANDROID_DATA:
                File historyFile = new File(storageFile.getParentFile(), filename + ".json");
                writeFile(historyFile.getPath(), json);
                // falls through: file storage also keeps a copy in preferences
            case SP:
                GuestPreferences.saveValue(filename, json);
            default:
                break;
        }
    }

    static void archiveGuest(StorageCallback callback) {
        // The JSON is archived exactly as the callback returns it.
        saveHistory(callback.getJson());
    }

    private static void writeFile(String filepath, String content) {
        try {
            File file = new File(filepath);
            // FileWriter replaces any existing content and needs the parent directory to exist,
            // which is why initStorageFile creates the directory first.
            Writer writer = new FileWriter(file);
            writer.write(content);
            writer.close();
        } catch (Exception e) {
            Logger3.logException(e);
        }
    }
}
