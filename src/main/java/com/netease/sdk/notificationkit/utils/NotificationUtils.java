/*
 * Helpers for notification text: the app icon id, human-readable byte sizes and download speeds, a
 * process-wide language override for string resources, and a string hash that is never zero.
 * setLanguageCode or setLanguageAndRegion store the language and region in static fields, and
 * getString and getStringByLocale read them. When an override is set, a Resources object for that
 * locale is built once per language_region key and cached in a static map. Without an override,
 * strings come straight from the context's own resources.
 */
package com.netease.sdk.notificationkit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

public class NotificationUtils {

    /**
     * Keyed by getKey(), for example "zh_HK". Nothing in this class removes entries, so a
     * Resources built for a key is reused on every later lookup with the same pair.
     */
    private static final HashMap<String, Resources> sCachedRes = new HashMap<>();
    /**
     * Null means no override; getLocale and getStringByLocale both branch on this field alone.
     */
    private static String language = null;
    private static String region = null;

    /**
     * Returns 0, meaning no icon resource, when the package lookup throws NameNotFoundException.
     */
    public static int getAppIconResId(Context context) {
        int resId = 0;
        try {
            String packageName = context.getPackageName();
            resId = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Uses integer division, so fractions below the MB range are dropped: 1536 bytes gives "1KB".
     * For 5,242,880 bytes, bytes/1024/1024 is 5, giving "5" + "." + "0", that is "5.0MB". For 2048
     * MB, 2048*100/1024 is 200, which gives "2.0GB".
     */
    public static String getInternetTransformSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes / 1024 < 1024) {
            return (bytes / 1024) + "KB";
        }
        if (bytes / 1024 / 1024 < 1024) {
            return (bytes / 1024 / 1024) * 100L / 100L + "." + (bytes / 1024 / 1024) * 100L % 100L + "MB";
        }
        return (bytes / 1024 / 1024) * 100L / 1024 / 100L + "." + (bytes / 1024 / 1024) * 100L / 1024 % 100L + "GB";
    }

    /**
     * Each tier is chosen by integer division and then formatted with one decimal place. 1536
     * gives 1536/1024 = 1, so the KB branch returns "1.5KB". Values under 1024, including
     * negatives, come back as whole bytes, for example "500B".
     */
    public static String getTransformSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (size / (1024 * 1024 * 1024) >= 1) {
            float result1 = size / (1024f * 1024f * 1024f);
            return df.format(result1) + "GB";
        } else if (size / (1024 * 1024) >= 1) {
            float result2 = size / (1024f * 1024f);
            return df.format(result2) + "MB";
        } else if (size / 1024 >= 1) {
            float result3 = size / 1024f;
            return df.format(result3) + "KB";
        } else {
            return size + "B";
        }
    }

    /**
     * Average speed since beginTime, given in epoch milliseconds. 2,048,000 bytes over 2 s is
     * 1,024,000 B/s, which is below 1 MB and so becomes "1000.0KB".
     */
    public static String getInternetSpeed(long curDownloadedSize, long beginTime) {
        long nowTime = System.currentTimeMillis();
        float seconds = (nowTime - beginTime) / 1000f;
        long speedSize = (long) (curDownloadedSize / (seconds));
        return getTransformSize(speedSize);
    }

    /**
     * tick is the elapsed interval in milliseconds between the two samples, not a timestamp. A
     * delta of 512,000 bytes over 500 ms is 1,024,000 B/s, which gives "1000.0KB".
     */
    public static String getInternetSpeed(long lastDownloadedSize, long curDownloadedSize, long tick) {
        long curTimeMillis = tick;
        float seconds = (curTimeMillis) / 1000f;
        long speedSize = (long) ((curDownloadedSize - lastDownloadedSize) / seconds);
        return getTransformSize(speedSize);
    }

    /**
     * Matching is case-insensitive. A null code returns without touching the override. An
     * unrecognised code leaves both values null, which clears any existing override, so strings
     * revert to the context's resources.
     */
    public static void setLanguageCode(String inCode) {
        if (inCode == null)
            return;

        // ISO 639 Alpha-2 or Alpha-3 Language Code, or Clarification.
        String language = null;
        // ISO3166, or Region Code.
        String country = null;

        if ("ZH_HANS".equalsIgnoreCase(inCode) || "ZH_CN".equalsIgnoreCase(inCode)) {
            language = "zh";
            country = "CN";
        } else if ("ZH_HANT".equalsIgnoreCase(inCode) || "ZH_HK".equalsIgnoreCase(inCode)) {
            language = "zh";
            country = "HK";
        } else if ("ZH_TW".equalsIgnoreCase(inCode)) {
            language = "zh";
            country = "TW";
        } else if ("EN".equalsIgnoreCase(inCode)) {
            language = "en";
            country = "US";
        } else if ("JA".equalsIgnoreCase(inCode)) {
            language = "ja";
            country = "JP";
        } else if ("KO".equalsIgnoreCase(inCode)) {
            language = "ko";
            country = "KR";
        } else if ("PT".equalsIgnoreCase(inCode)) {
            language = "pt";
            country = "PT";
        } else if ("RU".equalsIgnoreCase(inCode)) {
            language = "ru";
            country = "RU";
        } else if ("DE".equalsIgnoreCase(inCode)) {
            language = "de";
            country = "DE";
        } else if ("ES".equalsIgnoreCase(inCode)) {
            language = "es";
            country = "ES";
        } else if ("TH".equalsIgnoreCase(inCode)) {
            language = "th";
            country = "TH";
        } else if ("VI".equalsIgnoreCase(inCode)) {
            language = "vi";
            country = "VN";
        } else if ("TR".equalsIgnoreCase(inCode)) {
            language = "tr";
            country = "TR";
        } else if ("HI".equalsIgnoreCase(inCode)) {
            language = "hi";
            country = "IN";
        } else if ("IN".equalsIgnoreCase(inCode)) {
            language = "in";
            country = "ID";
        } else if ("FR".equalsIgnoreCase(inCode)) {
            language = "fr";
            country = "FR";
        }

        setLanguageAndRegion(language, country);
    }

    /**
     * Does not clear sCachedRes. Cached entries are keyed by the pair, so switching back to an
     * earlier pair reuses its Resources.
     */
    public static void setLanguageAndRegion(String language, String region) {
        NotificationUtils.language = language;
        NotificationUtils.region = region;
    }

    /**
     * Falls back to the system default only when no language is set. A region is used as given.
     */
    private static Locale getLocale() {
        if (language == null)
            return Locale.getDefault();
        return new Locale(language, region);
    }

    private static Locale changeLocale() {
        Locale conf = getLocale();

        if (conf == null) {
            conf = Locale.getDefault();
        }

        return conf;
    }

    /**
     * A null field becomes the text "null" in the key, so language "zh" with no region gives
     * "zh_null".
     */
    private static String getKey() {
        return language + "_" + region;
    }

    /**
     * Takes one of three paths: no override uses the context's resources, a cached key reuses the
     * stored Resources, and otherwise it builds new Resources and caches them. A missing id makes
     * getString throw Resources.NotFoundException here; only getString catches it.
     */
    public static String getStringByLocale(Context context, int id) {
        Resources targetResources;
        String key = getKey();

        if (language == null) {
            targetResources = context.getResources();
        } else if (sCachedRes.containsKey(key)) {
            targetResources = sCachedRes.get(key);
        } else {
            Resources orir = context.getResources();
            // Copies the configuration so that setting the locale does not change the context's
            // own resources.
            Configuration conf = new Configuration(orir.getConfiguration());
            Locale targetLocal = changeLocale();
            if (Build.VERSION.SDK_INT <= 17) { // API 17: Android 4.2
                conf.locale = targetLocal;
                targetResources = new Resources(orir.getAssets(), orir.getDisplayMetrics(), conf);
            } else {
                conf.setLocale(targetLocal);
                // createConfigurationContext returns a new context for the changed configuration.
                // The original context is left as it was.
                Context targetContext = context.createConfigurationContext(conf);
                targetResources = targetContext.getResources();
                if (targetResources == null)
                    targetResources = context.getResources();
            }
            // Caches the result from either API branch, including the fallback to the context's
            // own resources.
            sCachedRes.put(key, targetResources);
        }

        return targetResources.getString(id);
    }

    /**
     * Any exception, a missing resource id included, yields the empty result instead of
     * propagating.
     */
    public static String getString(Context context, int id) {
        String result = "";
        try {
            if (language == null)
                result = context.getResources().getString(id);
            else
                result = getStringByLocale(context, id);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same as String.hashCode except that 0 is mapped to 1, so the result is never 0. A null str
     * throws NullPointerException.
     */
    public static int hashCode(String str) {
        int hash = str.hashCode();
        if (hash == 0) {
            hash = 1;
        }
        return hash;
    }
}
