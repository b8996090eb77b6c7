/*
 * Provides a device identifier and the current network state. The first choice is an optional
 * ModulesManager extension, queried with the module "mpay" and function "deviceInfo". Whether that
 * path is used is decided once, when the class loads, by asking it for a UDID. When it is not
 * used, the identifier is built locally from ANDROID_ID or the hardware serial, then hex- and
 * Base64-encoded and cached, and the network state and type are unavailable (null).
 */
package com.netease.mcount.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.netease.ntunisdk.modules.api.ModulesManager;

import org.json.JSONObject;

public class NetworkInfo2 {

    /**
     * Evaluated once during class initialization, so the module is queried as soon as NetworkInfo2
     * is first used.
     */
    private static final boolean udidAvailable = checkUdidAvailable();
    private static String cachedUdid;

    public static class NetworkState {

        public final int type;
        public final boolean connected;
        public final String detailedState;
        public final int subtype;
        public final String subtypeName;

        private NetworkState(int type, boolean connected, String detailedState, int subtype, String subtypeName) {
            this.type = type;
            this.connected = connected;
            this.detailedState = detailedState;
            this.subtype = subtype;
            this.subtypeName = subtypeName;
        }

        /**
         * Keys are named after the getters whose values they hold. A null source, malformed JSON
         * or a missing key returns null after logging.
         */
        static NetworkState parse(String source) {
            if (source == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(source);
                int type = json.getInt("getType");
                boolean connected = json.getBoolean("isConnected");
                String detailedState = json.getString("getDetailedState");
                int subtype = json.getInt("getSubtype");
                String subtypeName = json.getString("getSubtypeName");
                return new NetworkState(type, connected, detailedState, subtype, subtypeName);
            } catch (Exception e) {
                CommonUtil.logThrowable(e);
            }
            return null;
        }
    }

    public static String getUdid(Context context) {
        if (udidAvailable) {
            // The module path is not cached, so every call queries the module again.
            return queryDeviceInfo("getUDID");
        }
        if (cachedUdid != null) {
            return cachedUdid;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = androidId;
        // ANDROID_ID is accepted only if it is non-empty, at least 15 characters long, and not the
        // one fixed value rejected here. Otherwise the hardware serial is tried.
        if (androidId != null && !androidId.equals("") && !androidId.equals("9774d56d682e549c") && androidId.length() >= 15) {
            deviceId = "ANDROID_ID_4_LOGIN:" + androidId;
        } else if (Build.VERSION.SDK_INT >= 9) {
            deviceId = getDeviceSerial(context);
            if (deviceId != null) {
                deviceId = "BUILD_SERIAL_4_LOGIN:" + deviceId;
            }
        }

        if (deviceId == null) {
            // If neither source gives a value, a fixed placeholder is used so an identifier is
            // still produced.
            deviceId = "NULL_ID_4_LOGIN: (null)";
        }

        // The prefixed ID is turned into bytes with the platform default charset, then hex-encoded
        // and Base64-encoded. The result is cached, so later calls skip the lookup.
        cachedUdid = CommonUtil.encodeBase64(CommonUtil.toHexString(deviceId.getBytes()));
        CommonUtil.logMessage("DeviceInfoCache getAndCacheUDID: " + cachedUdid);
        return cachedUdid;
    }

    public static boolean isModulesManagerAvailable() {
        return CommonUtil.isClassAvailable("com.netease.ntunisdk.modules.api.ModulesManager");
    }

    public static String getNetworkType() {
        if (udidAvailable) {
            return queryDeviceInfo("getNetworkType");
        }
        return null;
    }

    public static NetworkState getNetworkInfo() {
        if (udidAvailable) {
            String source = queryDeviceInfo("getNetworkInfoJson");
            // "{}" and "unknow" from the module are treated as no data and give null.
            if (!"{}".equals(source) && !"unknow".equals(source)) {
                return NetworkState.parse(source);
            }

        }
        return null;
    }

    private static String getDeviceSerial(Context context) {
        String serial;
        // From API 28 the serial needs READ_PHONE_STATE and comes from Build.getSerial; older
        // releases read the Build.SERIAL field.
        if (Build.VERSION.SDK_INT >= 28) {
            serial = readSerial(context);
        } else {
            serial = Build.SERIAL;
        }
        if (serial == null) {
            return null;
        }
        // Serials shorter than 10 characters, or made only of zeros, are rejected. For example,
        // "0000000000" becomes "" once the zeros are removed, so it returns null.
        if (serial.length() < 10) {
            return null;
        }
        if (serial.replace("0", "").equals("")) {
            return null;
        }

        return serial;
    }

    private static String readSerial(Context context) {
        try {
            boolean permissionGranted = hasPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (!permissionGranted) {
                return null;
            }
            // A SecurityException or any other failure from getSerial gives null.
            return Build.getSerial();
        } catch (Exception e) {
            return null;
        }
    }

    private static int getTargetSdkVersion(Context context) {
        int targetVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (Exception ex) {
            // On failure the target stays 0, which sends hasPermission down the PermissionChecker
            // branch.
            ;
        }
        return targetVersion;
    }

    private static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            int targetVersion = getTargetSdkVersion(context);
            int result;
            // Apps targeting M or later use the runtime permission check. Older targets use
            // PermissionChecker, which also consults app-op state.
            if (targetVersion >= Build.VERSION_CODES.M) {
                result = ContextCompat.checkSelfPermission(context, permission);
            } else {
                result = PermissionChecker.checkSelfPermission(context, permission);
            }
            // Any exception leaves the result false.
            hasPermission = result == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ex) {
            ;
        }
        return hasPermission;
    }

    private static boolean checkUdidAvailable() {
        // True only when the ModulesManager class is present and the module returns a non-empty
        // UDID. The && keeps the module from being called when the class is absent.
        return isModulesManagerAvailable() && !"".equals(queryDeviceInfo("getUDID"));
    }

    private static String queryDeviceInfo(String method) {
        String value = "";
        try {
            JSONObject params = new JSONObject();
            params.put("methodId", method);
            // The request is a JSON object holding only methodId. An exception leaves "", which
            // checkUdidAvailable reads as unavailable.
            value = ModulesManager.getInst().extendFunc("mpay", "deviceInfo", params.toString());
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
        }
        return value;
    }
}
