/*
 * Static helpers that read device, app, locale and network facts from Android framework APIs. On
 * failure they return a fallback such as "", 0 or "-1" instead of throwing. Install time, carrier
 * and app version code are kept in static fields once looked up, so later calls skip the system
 * query. The network type code builds on NetworkInfo2's network state, and root detection runs an
 * ls command on known su paths.
 */
package com.netease.mcount.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class DeviceInfo2 {

    /**
     * A value of 0 means not yet read, so a failed or zero lookup is tried again on the next call.
     */
    private static long installTime;
    /**
     * A null value means not yet looked up. An empty result is cached like any other, so a failed
     * lookup is not retried.
     */
    private static String carrier;
    private static String appVersion;

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    public static String getResolution(Context context) {
        String result;
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            // Gives a size in pixels such as "1080x2340". Any failure, including a missing window
            // service, yields "".
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            result = width + "x" + height;
        } catch (Throwable t) {
            CommonUtil.logMessage("Device resolution cannot be determined");
            result = "";
        }
        return result;
    }

    /**
     * Returns true if the fourth character of the file's "ls -l" listing is 's' or 'x'.
     */
    private static boolean isSetuidBitSet(String suPath) {
        Process process = null;
        try {
            // Only the first line of the ls output is read. Output shorter than 4 characters, or
            // an IOException, gives false, and the process is destroyed on every path.
            process = Runtime.getRuntime().exec("ls -l " + suPath);
            String output = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            //-rwsr-xr-x
            if (output != null && output.length() >= 4) {
                char flag = output.charAt(3);
                return flag == 's' || flag == 'x';
            }
        } catch (IOException e) {
            CommonUtil.logThrowable(e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Always returns an empty string; the context is not read.
     */
    public static String getMacAddress(Context context) {
        String mac;
        mac = "";
        return mac;
    }

    public static long getInstallTime(Context context) {
        // A positive cached value is returned without asking PackageManager again.
        if (installTime > 0) {
            return installTime;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // firstInstallTime is milliseconds since the epoch.
            long updateTime = packageInfo.firstInstallTime;
            installTime = updateTime;
            return updateTime;
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
        }
        return 0;
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getLanguageTag() {
        Locale locale;
        // From API 24 the first entry of the user's locale list is used; older releases use the
        // default locale. The result looks like "en-US", or "en-" when the country is empty.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage() + '-' + locale.getCountry();
    }

    /**
     * Returns "1" when a VPN is active and "0" when not. It returns "-1" when the network-state
     * permission is missing or the lookup throws.
     */
    public static String getVpnStatus(Context context) {
        String vpnStatus;
        if (CommonUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            boolean vpn;
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    // TRANSPORT_VPN = 4
                    NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                    // A null capabilities object, as when there is no active network, counts as no
                    // VPN.
                    vpn = capabilities != null && capabilities.hasTransport(4);
                } else {
                    NetworkInfo vpnInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
                    // On these releases a null NetworkInfo throws here and ends in the catch,
                    // which reports "-1".
                    vpn = vpnInfo.isConnectedOrConnecting();
                }
                vpnStatus = vpn ? "1" : "0";
            } catch (Exception e) {
                vpnStatus = "-1";
                CommonUtil.logMessage("VPN status unknown");
            }
        } else {
            vpnStatus = "-1";
        }
        return vpnStatus;
    }

    /**
     * Unlike getLanguageTag, this always uses Locale.getDefault, whatever the API level.
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + '-' + locale.getCountry();
    }

    public static String getAppVersionCode(Context context) {
        if (appVersion != null) {
            return appVersion;
        }
        String command;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The integer versionCode is turned into text. A lookup failure caches "" for the rest
            // of the process.
            command = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            CommonUtil.logMessage("No app version code found");
            command = "";
        }
        return appVersion = command;
    }

    /** The system font in use: the default one unless a font scale theme names another */
    public static String getFont(Context context) {
        // Returns the fixed string "default"; the context is not read.
        return "default";
    }

    /**
     * Reads the font scale through reflection on the hidden ActivityManagerNative class, copying
     * its configuration into a new Configuration. Any reflective failure returns 0.
     */
    public static float getFontScale() {
        try {
            Configuration configuration = new Configuration();
            Class<?> clazz = Class.forName("android.app.ActivityManagerNative");
            Object activityManagerNative = clazz.getMethod("getDefault").invoke(clazz);
            Object config = activityManagerNative.getClass().getMethod("getConfiguration").invoke(activityManagerNative);
            configuration.updateFrom((Configuration) config);
            return configuration.fontScale;
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
        }
        return 0;
    }

    public static String getCarrier(Context context) {
        if (carrier != null) {
            return carrier;
        }
        String command;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // CDMA phones report the SIM operator, and other phone types the registered network
            // operator. A device with no telephony gets "".
            if (manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    command = manager.getSimOperator();
                } else {
                    command = manager.getNetworkOperator();
                }
            } else {
                command = "";
            }
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
            command = "";
        }
        // A null or empty operator string from the manager becomes "", which is then cached.
        if (TextUtils.isEmpty(command)) {
            CommonUtil.logMessage("No carrier found");
            command = "";
        }
        return carrier = command;
    }

    /**
     * Returns "10001" when no state is available or the network is not connected, "10000" for
     * Wi-Fi, and otherwise the subtype number, such as "13" for subtype 13. Wi-Fi is checked only
     * after a state exists, so Wi-Fi still gives "10001" when NetworkInfo2 returns null.
     */
    public static String getNetworkTypeCode(Context context) {
        NetworkInfo2.NetworkState info = NetworkInfo2.getNetworkInfo();
        if (info == null) {
            return "10001";
        }
        if (CommonUtil.isWifiNetwork(context)) {
            return "10000";
        }
        if (info.connected) {
            return String.valueOf(info.subtype);
        }
        return "10001";
    }

    /**
     * /system/bin/su is checked before /system/xbin/su. The result is true only if a file exists
     * and its listing shows 's' or 'x' in the owner-execute position.
     */
    public static boolean isRooted() {
        try {
            String xbinSu = "/system/xbin/su";
            String binSu = "/system/bin/su";
            if (new File(binSu).exists() && isSetuidBitSet(binSu)) {
                return true;
            }
            if (new File(xbinSu).exists() && isSetuidBitSet(xbinSu)) {
                return true;
            }
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
        }

        return false;
    }

    public static String getUserAgent(Context context) {
        String userAgent = "";
        try {
            // Below API 17 the empty default is returned.
            if (Build.VERSION.SDK_INT >= 17) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
        }
        return userAgent;
    }
}
