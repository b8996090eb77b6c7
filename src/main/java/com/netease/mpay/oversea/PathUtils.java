package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

/** Where the login SDK keeps its data: the game's store names, value keys, files and the device's own id. */
public class PathUtils {
    private static final String DEVICE_PREFS = "com.netease.mpay.device";
    private static String gameCategory = "";

    public static void init(Context context, String category) {
        gameCategory = category == null ? "" : category;
    }

    /** the store name for a seed; without one, the game's */
    public static String getPrefsName(Context context, String seed) {
        return !TextUtils.isEmpty(seed) ? seed : gameCategory;
    }

    /** the key an identity's values are encrypted with: the identity within this app */
    public static String resolve(Context context, String identity) {
        return context.getPackageName() + "/" + identity;
    }

    public static String getPath(Context context, String path) {
        return new File(context.getFilesDir(), path).getAbsolutePath();
    }

    /** a random id made once and kept, so the device keeps it across restarts */
    public static synchronized String getDeviceUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
