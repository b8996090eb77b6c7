package com.melviza.booster.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Pair;

import booster.api.CheckCallback;
import booster.core.Analysis;
import booster.core.BoosterCore;

/**
 * Each method logs an event through GUFCount.sLogEventCallback before delegating to BoosterCore,
 * so the event is logged whatever the result.
 */
public class GUBooster {
    /**
     * Judge current activity is launched from booster or not.
     *
     * @param intent: Activity intent needed to judge.
     * @return true if activity is launched from booster, else false
     */
    public static boolean isLaunchedFromBooster(Intent intent) {
        // Unlike the other methods, this passes a null context to Analysis.getInstance.
        Analysis.getInstance(null).logEvent(GUFCount.sLogEventCallback, "check_launch");
        return BoosterCore.isLaunchedFrom(intent);
    }

    /**
     * Check whether booster is running and game is boosting and can get a boosted connection.
     *
     * @param packageName: Package of the game need to check
     * @return boosting status code
     */
    public static int checkBoosting(Context context, String packageName) {
        Analysis.getInstance(context).logEvent(GUFCount.sLogEventCallback, "check_boosting", new Pair<>("gid", packageName));
        return BoosterCore.checkBoosting(context, packageName);
    }

    /**
     * Check whether booster is running and game is boosting and can get a boosted connection.
     *
     * @param packageName: Package of the game need to check
     * @param handler      callback handler
     */
    public static void checkBoosting(Context context, String packageName, CheckCallback cb, Handler handler) {
        // Logs the same check_boosting event as the synchronous overload, so logs cannot tell the
        // two apart.
        Analysis.getInstance(context).logEvent(GUFCount.sLogEventCallback, "check_boosting", new Pair<>("gid", packageName));
        BoosterCore.checkBoosting(context, packageName, cb, handler);
    }

    /**
     * @return true if booster installed else false.
     */
    public static boolean isBoosterInstalled(Context context) {
        Analysis.getInstance(context).logEvent(GUFCount.sLogEventCallback, "check_install");
        return BoosterCore.isInstalled(context);
    }

    public static boolean boost(Activity activity, String packageName) {
        // The package is logged under gid, as in the checkBoosting calls.
        Analysis.getInstance(activity).logEvent(GUFCount.sLogEventCallback, "boost", new Pair<>("gid", packageName));
        return BoosterCore.boost(activity, packageName);
    }

    /**
     * navigate download booster page
     */
    public static boolean navigateDownloadBooster(Activity activity, int type) {
        // The type is logged under the scene key.
        Analysis.getInstance(activity).logEvent(GUFCount.sLogEventCallback, "download_booster", new Pair<>("scene", type));
        return BoosterCore.navigateDownload(activity, type);
    }

    /**
     * @return sdk version
     */
    public static String getSdkVersion() {
        return "1.0.4";
    }
}
