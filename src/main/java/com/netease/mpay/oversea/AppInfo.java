/*
 * Collects package and device facts once, in the package-private constructor, from the activity's
 * application context, and keeps them in fields for later reads. The getters hand those cached
 * values back, while getUuid and the icon helpers query the system again on each call.
 * buildSystemInfo turns the cached device fields, the Harmony probe result and the Google Play
 * status into one JSON header value named System-Info. If reading the package info fails, the
 * constructor falls back to empty package strings and skips the Harmony and Play checks, so those
 * keep their defaults of false and 0.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AppInfo {
    private String packageName;
    private String versionName;
    private String versionCode;
    private String abi;
    private String hardware;
    private String product;
    private String brand;
    private String model;
    private int sdkVersion;
    private Context context;
    private String appName;
    private String deviceId;
    private String timezone;
    private String language;
    private boolean isAndroid10Plus = false;
    private boolean targetsAndroid10 = false;

    /**
     * Target SDK taken from the manifest, or 28 on the fallback path.
     */
    private int targetSdk;
    private boolean isHarmony = false;
    /**
     * Result code from GoogleLoginSupport.getGooglePlayStatus, sent unchanged as gms_status; stays
     * 0 if package info could not be read.
     */
    private int gmsStatus = 0;

    /**
     * Returns null for a null context, an empty package name or any lookup failure, such as a
     * package that isn't installed, so callers must handle null.
     */
    public static Drawable loadAppIcon(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            PackageManager pManager = context.getPackageManager();
            ApplicationInfo applicationInfo = pManager.getApplicationInfo(packageName, 0);
            return applicationInfo.loadIcon(pManager);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null icon, or one with no intrinsic size, makes drawableToBitmap throw; the catch turns
     * every such failure into a null return.
     */
    public Bitmap getAppIconBitmap() {
        try {
            return drawableToBitmap(loadAppIcon(context, packageName));
        } catch (Throwable th) {
            return null;
        }
    }

    public String getAppName() {
        return appName;
    }

    public Context getContext() {
        return context;
    }

    /** How the uploaded account list is sealed: CipherUtils' AES/ECB with the device key, format 1. */
    public String getExtCi() {
        return "AES/ECB/PKCS5Padding";
    }

    public String getCiCode() {
        return "1";
    }

    /**
     * Not cached: asks PathUtils for the id on each call, unlike deviceId, which is read once in
     * the constructor.
     */
    public String getUuid() {
        return PathUtils.getDeviceUuid(context);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    /**
     * True only when both the running OS and the app's target SDK are API 29 or higher; on the
     * fallback path targetsAndroid10 stays false, so this returns false there.
     */
    public boolean isQPlus() {
        return isAndroid10Plus && targetsAndroid10;
    }

    /**
     * Catching Throwable rather than only ClassNotFoundException also treats linkage errors during
     * the lookup as a non-Harmony device.
     */
    public boolean isHarmonyOs() {
        try {
            // 通过反射获取类，若抛出异常，则说明非鸿蒙设备
            Class
                    .forName("ohos.system.version.SystemVersion");
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    AppInfo(Activity activity) {
        // Keeps the application context rather than the activity, so this object does not hold on
        // to the activity; the activity itself is only passed to the Play status check.
        context = activity.getApplicationContext();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            this.packageName = pInfo.packageName;
            // versionCode is an int turned into text, e.g. 120 becomes "120"; a null versionName
            // becomes the text "null", not an empty string.
            this.versionCode = String.valueOf( pInfo.versionCode );
            this.versionName = String.valueOf( pInfo.versionName );
            targetSdk = pInfo.applicationInfo.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= 29) {
                isAndroid10Plus = true;
            }
            if (targetSdk >= 29) {
                targetsAndroid10 = true;
            }

            this.product = Build.PRODUCT;
            this.sdkVersion = Build.VERSION.SDK_INT;

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                // Lists every supported ABI in bracketed form, e.g. "[arm64-v8a, armeabi-v7a]";
                // older releases only offer the single CPU_ABI value.
                this.abi = Arrays.toString(Build.SUPPORTED_ABIS);
            }
            else
            {
                this.abi = Build.CPU_ABI;
            }
            this.hardware = Build.HARDWARE;
            this.brand = Build.BRAND;
            this.model = Build.MODEL;
            isHarmony = isHarmonyOs();
            gmsStatus = GoogleLoginSupport.getGooglePlayStatus(activity);

            try {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                    // Gives a hyphenated tag such as "en-US"; the older branch turns Locale's
                    // "en_US" form into the same shape.
                    this.language = Locale.getDefault().toLanguageTag();
                }
                else
                {
                    this.language = Locale.getDefault().toString().replace("_", "-");
                }
            }
            catch (Throwable th)
            {
                this.language = "";
            }
            try {
                this.timezone = TimeZone.getDefault().getID();
            }
            catch (Throwable th)
            {
                this.timezone = "";
            }

        }
        catch( Exception e ){
            // Fallback when package info can't be read: empty package strings, target 28, and only
            // the single CPU_ABI even on newer releases; isHarmony and gmsStatus keep their
            // defaults.
            this.packageName = "";
            this.versionCode = "";
            this.versionName = "";
            targetSdk = 28;
            // Set unconditionally here, but because targetsAndroid10 stays false, isQPlus still
            // returns false.
            isAndroid10Plus = true;
            this.product = Build.PRODUCT;
            this.sdkVersion = Build.VERSION.SDK_INT;

            this.abi = Build.CPU_ABI;

            this.hardware = Build.HARDWARE;
            this.brand = Build.BRAND;
            this.model = Build.MODEL;
            try {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                    this.language = Locale.getDefault().toLanguageTag();
                }
                else {
                    String tmpLan = Locale.getDefault().toString();
                    if( tmpLan != null )
                    {
                        this.language = tmpLan.replace("_","-");
                    }
                    else
                    {
                        this.language = "";
                    }
                }
            }
            catch (Throwable th)
            {
                this.language = "";
            }

            try {
                this.timezone = TimeZone.getDefault().getID();
            }
            catch (Throwable th)
            {
                this.timezone = "";
            }
        }

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = context.getApplicationInfo();
            // getApplicationLabel returns a CharSequence; a label that is not a plain String fails
            // the cast and, like any lookup error, leaves appName as "".
            this.appName = (String) pm.getApplicationLabel(ai);
        }
        catch( Exception e ) {
            this.appName = "";
        }
        // Read outside the try blocks, so it is set on both paths; Settings.Secure.getString can
        // return null when the value is absent.
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Renders the drawable at its intrinsic size. A null drawable throws, and a drawable with no
     * intrinsic size (-1) makes createBitmap throw, so callers should guard as getAppIconBitmap
     * does.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Keeps an alpha channel unless the drawable reports itself fully opaque; RGB_565 halves
        // memory, e.g. a 96x96 icon takes 18432 bytes instead of 36864.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into its default zero-size bounds
        // and the bitmap stays blank.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }


    public NameValue buildSystemInfo(){
        JSONObject object = new JSONObject();
        try {
            // system_name comes from the Harmony probe cached at construction; system_version is
            // the API level as text, e.g. "33".
            object.put("system_name", isHarmony ? "harmony": "android");
            object.put("system_version",sdkVersion + "");
            object.put("instruction_architecture", abi);
            object.put("cpu_model", hardware);
            object.put("device_brand",brand);
            object.put("device_model", model);
            object.put("system_timezone", timezone);
            object.put("system_lang", language);
            object.put("gms_status", gmsStatus);
            object.put("system_run_platform","a");
            String result = object.toString();
            Logger3.logDebug("SYSTEM_INFO:" + result);
            return new NamedValue("System-Info" , result );
        }
        catch( Exception e )
        {
            // On a JSON error the header is still produced, carrying whatever fields were added
            // before the failure.
            return new NamedValue("System-Info" , object.toString() );
        }
    }
}
