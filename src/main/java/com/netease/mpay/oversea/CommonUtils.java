/*
 * Static helpers for locale and resource lookup, permission and device checks, time formatting,
 * and e-mail checking and masking. The language chosen in SdkContext drives the locale work.
 * getLocale turns it into a Locale and also makes it the JVM default. applyLocale writes it into
 * an activity's resources, and getString3 and getString2 read strings through a copied
 * configuration set to that language, then put the previous default locale back. Permission checks
 * pick their API by the app's target SDK, and most helpers swallow failures and return a neutral
 * value such as null, false, an empty string or a caller's default.
 */
package com.netease.mpay.oversea;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Resolves the SDK locale through getLocale, which also sets the JVM default, and writes it
     * into the configuration of the activity's base-context resources. A missing or finishing
     * activity changes nothing. The right-to-left check runs before the update, so it reflects the
     * direction as it was.
     */
    public static void applyLocale(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        boolean isRtl = isRtl(activity);
        Configuration bsConfig = activity.getResources().getConfiguration();
        Locale locale = getLocale();
        if (locale == null) {
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        // API levels above 17 use setLocale; 17 and below assign the public locale field.
        if (sdkInt > 17) {
            bsConfig.setLocale(locale);
        } else {
            bsConfig.locale = locale;
        }
        // On a pad whose locale is not right-to-left, the screen layout bits are replaced with the
        // right-to-left layout direction value before the update.
        if (!isRtl && SdkContext.getSettings().isPad()) {
            bsConfig.screenLayout = Configuration.SCREENLAYOUT_LAYOUTDIR_RTL;
        }
        activity.getBaseContext().getResources().updateConfiguration(bsConfig, activity.getBaseContext().getResources().getDisplayMetrics());
        // After the update, the same pad case re-reads the configuration and, on API 17 and above,
        // sets its layout direction from an Arabic locale.
        if (!isRtl && SdkContext.getSettings().isPad()) {
            bsConfig = activity.getResources().getConfiguration();
            if (sdkInt >= 17) {
                bsConfig.setLayoutDirection(new Locale("ar"));
            }
        }
    }

    /**
     * Returns the application meta-data value for key as text, e.g. an integer 5 becomes "5". A
     * failed package lookup, a missing meta-data bundle or an absent key all give null.
     */
    public static String getMetaData(Context context, String key) {
        ApplicationInfo appinfo;
        try {
            appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return null;
        }
        if (appinfo.metaData == null) {
            return null;
        }
        Object meta = appinfo.metaData.get(key);
        if (meta == null) {
            return null;
        }
        String strValue = String.valueOf(meta);
        return strValue;
    }

    public static void syncLocaleDefault(Activity activity) {
        if (activity == null) {
            return;
        }
        // Copies the application configuration's primary locale into the JVM default; any
        // throwable is swallowed and leaves the default as it was.
        try {
            Configuration config = activity.getApplicationContext().getResources().getConfiguration();
            // API 24 (N) and later read the first entry of the locale list; older builds use the
            // single locale field.
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
            Locale.setDefault(locale);
        } catch (Throwable e) {
        }
    }

    public static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    public static class NetworkUtil {
        /**
         * True only for a non-null context whose active network is both available and connected; a
         * missing connectivity service or no active network gives false.
         */
        public static boolean isNetworkConnected(Context context) {
            boolean flag = false;
            if (context != null) {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity == null) {
                    return false;
                }
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isAvailable() && info.isConnected()) {
                    flag = true;
                }
            }
            return flag;
        }
    }

    /**
     * Requires both the write-storage permission and mounted external storage; any throwable
     * counts as false.
     */
    public static boolean hasStoragePermission(Context context) {
        boolean supported = false;
        try {
            if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                supported = true;
            }
        } catch (Throwable t) {
        }
        return supported;
    }

    /**
     * Reads the application configuration's primary locale. From API 17 the platform decides the
     * direction; on older builds only the Arabic language counts as right-to-left. A null activity
     * or any failure returns false.
     */
    public static boolean isRtl(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            Configuration config = activity.getApplicationContext().getResources().getConfiguration();
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
            } else {
                String languageLower = locale.getLanguage().toLowerCase();
                return "ar".equalsIgnoreCase(languageLower);
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Raw offset of the default zone in whole seconds, ignoring daylight saving: +8 hours is
     * 28800000 ms, returned as "28800"; zones west of UTC give a negative value.
     */
    public static String getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        String sndTs = "" + (tz.getRawOffset() / 1000);
        return sndTs;
    }

    /**
     * Formats the current local time as a 14-digit year-to-second string; if formatting throws,
     * the epoch milliseconds as text are returned instead.
     */
    public static String getCurrentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date();
        try {
            String dstr = sdf.format(curDate.getTime());
            return dstr;
        } catch (Exception e) {
            return "" + System.currentTimeMillis();
        }
    }

    /**
     * A missing SDK language falls back to English in toLocale. Setting the JVM default here is a
     * side effect that every caller, applyLocale included, takes on.
     */
    public static java.util.Locale getLocale() {
        GameLanguage language = SdkContext.getInstance().getLanguage();
        java.util.Locale locale = toLocale(language);
        java.util.Locale.setDefault(locale);
        return locale;
    }

    /**
     * Builds the Locale from the language's language and region codes, treating null as
     * GameLanguage.EN.
     */
    private static Locale toLocale(GameLanguage language) {
        if (language == null) {
            language = GameLanguage.EN;
        }
        return new Locale(language.getLanguage(), language.getRegion());
    }

    /**
     * Works on a copy of the current configuration so the context's own resources keep their
     * locale; a null language returns the context's resources as they are.
     */
    private static Resources getLocalizedResources(Context context, GameLanguage l) {
        if (l == null) {
            return context.getResources();
        }
        Locale locale = toLocale(l);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        Resources resources;
        // API 17 and later derive a configuration context; older builds construct a new Resources
        // over the same assets and display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            Context newContext = context.createConfigurationContext(config);
            resources = newContext.getResources();
        } else {
            config.locale = locale;
            resources = new Resources(context.getAssets(), res.getDisplayMetrics(), config);
        }
        return resources;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Apps targeting API 23 or higher use ContextCompat's runtime-grant check. Lower targets,
     * including the 0 returned when the target SDK can't be read, go through PermissionChecker,
     * which also consults app-ops. An exception gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            int targetSdk = getTargetSdk(context);
            int permissionCode = -1;
            if (targetSdk >= 23) {
                permissionCode = ContextCompat.checkSelfPermission(context, permission);
            } else {
                permissionCode = PermissionChecker.checkSelfPermission(context, permission);
            }
            return permissionCode == PermissionChecker.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the app's targetSdkVersion, or 0 after logging if the package info can't be read.
     */
    private static int getTargetSdk(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            return info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException exception) {
            Logger3.logException(exception);
        } catch (Exception exception) {
            Logger3.logException(exception);
        }
        return 0;
    }

    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        String regex = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Calls android.os.SystemProperties.getInt by reflection; every failure is logged and
     * defaultValue returned.
     */
    public static int getSystemPropertyInt(String key, int defaultValue) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getIntMethod = cls.getMethod("getInt", String.class, int.class);
            return (int) getIntMethod.invoke(null, key, defaultValue);
        } catch (SecurityException ignored) {
            Logger3.logException(ignored);
        } catch (NoSuchMethodException ignored) {
            Logger3.logException(ignored);
        } catch (ClassNotFoundException ignored) {
            Logger3.logException(ignored);
        } catch (IllegalAccessException ignored) {
            Logger3.logException(ignored);
        } catch (IllegalArgumentException ignored) {
            Logger3.logException(ignored);
        } catch (InvocationTargetException ignored) {
            Logger3.logException(ignored);
        } catch (Throwable ignored) {
            Logger3.logException(ignored);
        }
        return defaultValue;
    }

    /**
     * Masks only the local part, and only when splitting on @ gives exactly two pieces; otherwise
     * the input comes back unchanged, e.g. "a@b@c".
     */
    public static String maskEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return email;
        }
        String[] pair = email.split("@");
        if (pair.length == 2) {
            int pre = pair[0].length();
            // Up to 5 characters keep the first one, 6 to 8 keep the first three, and longer ones
            // keep the first three and the last three: "abcdefghij" becomes "abc***hij".
            if (pre <= 5) {
                pair[0] = pair[0].substring(0, 1) + "***";
            } else if (pre <= 8) {
                pair[0] = pair[0].substring(0, 3) + "***";
            } else {
                pair[0] = pair[0].substring(0, 3) + "***" + pair[0].substring(pre - 3, pre);
            }
            email = pair[0] + "@" + pair[1];
        }
        return email;
    }

    /**
     * Prefers a non-empty dynamic string from ResourceUtil, then the resource in the SDK language;
     * a null context or any exception yields an empty string. Synchronized on the class with
     * getString2, and the finally block puts back the default locale read on entry, whatever the
     * lookups changed.
     */
    public synchronized static String getString3(Context context, int id) {
        if (context == null) {
            return "";
        }
        Locale oldLocale = Locale.getDefault();
        try {
            String v = ResourceUtil.getDynamicString(context, id);
            if (!TextUtils.isEmpty(v)) {
                return v;
            }
            Resources res = getLocalizedResources(context, SdkContext.getInstance().getLanguage());
            String r = res.getString(id);
            return r;
        } catch (Exception ignored) {
        } finally {
            if (oldLocale != null) {
                Locale.setDefault(oldLocale);
            }
        }
        return "";
    }

    /**
     * Same locale handling as getString3 without the dynamic lookup, formatting the resource with
     * name as its only argument.
     */
    public synchronized static String getString2(Context context, int id, String name) {
        if (context == null) {
            return "";
        }
        Locale oldLocale = Locale.getDefault();
        try {
            Resources res = getLocalizedResources(context, SdkContext.getInstance().getLanguage());
            String r = res.getString(id, name);
            return r;
        } catch (Exception ignored) {
        } finally {
            if (oldLocale != null) {
                Locale.setDefault(oldLocale);
            }
        }
        return "";
    }

    // Counts the current year as one until the birthday of this year has passed
    public static int getAge(int birthYear, int birthMonth, int birthDay) {
        Date now = Calendar.getInstance().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so +1 makes month comparable with a birthMonth from 1 to
        // 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Starts one above the year difference. For someone born 20 years before the current year,
        // age is 21 and drops to 20 if the current month is earlier, or it is the same month on or
        // before the birth day.
        int age = year - birthYear + 1;
        return month < birthMonth || month == birthMonth && day <= birthDay ? age - 1 : age;
    }
}
