/*
 * Decides whether each login channel can be offered on this device. A channel's SDK classes are
 * probed by reflection, its required keys are read from meta-data through CommonUtils.getMetaData,
 * and minimum API levels are checked. isChannelSupported maps a LoginType to the matching check.
 * The class also reads channel keys, tests whether certain companion apps are installed, and
 * reports which Google SDKs are bundled and the Play Services status. A missing class is treated
 * as "not supported" rather than an error, and the class holds no state of its own.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.io.InputStream;

public class GoogleLoginSupport {
    /**
     * Returns false for a null activity or a null type. For GOOGLE, the first element of
     * rSupportedServices may be overwritten (see checkGameScope), and the caller will see that
     * change.
     */
    public static boolean isChannelSupported(final Activity activity, final LoginType loginType, final String[] rSupportedServices) {
        if (activity == null) {
            return false;
        }
        if (loginType == null) {
            return false;
        }
        boolean result;
        switch (loginType) {
            case VK:
                // VK counts as supported if either the newer VK ID library or the legacy VK SDK is
                // present.
                result = isVkIdPresent() || isVkSdkPresent();
                break;
            case FACEBOOK:
                result = isFacebookSdkPresent();
                break;
            case TWITTER:
                result = isTwitterReady(activity);
                break;
            case GOOGLE:
                result = checkGameScope(activity, rSupportedServices);
                break;
            case DMM:
                result = isDmmSupported(activity);
                break;
            case AMAZON:
                result = isAmazonReady(activity);
                break;
            case LINE:
                result = isLineLoginReady(activity);
                break;
            case LINE_GAME:
                result = isLineReady(activity);
                break;
            case WECHAT:
                result = isWechatReady(activity);
                break;
            case HUAWEI:
                result = isHuaweiReady(activity);
                break;
            case KAKAO:
                result = isKakaoReady(activity);
                break;
            case NAVER:
                result = isNaverReady(activity);
                break;
            case TIKTOK:
                result = isTiktokReady(activity);
                break;
            // These types need no SDK or meta-data check here and are always reported as
            // supported.
            case PN:
            case GUEST:
            case UNKNOWN:
            case STEAM:
            case NINTENDO:
            case SIGN_IN_WITH_APPLE:
            case DISCORD:
            case NT_EMAIL:
            case PSN:
            case NT_PASSPORT:
            case INHERIT:
                result = true;
                break;
            // Any type not listed above is reported as unsupported.
            default:
                result = false;
        }
        return result;
    }

    private static boolean alwaysTrue() {
        return true;
    }

    public static boolean isLineLoginReady(Context context) {
        try {
            // Class.forName throws ClassNotFoundException when the LINE login SDK is not bundled.
            // The exception is logged and the result is false.
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
            // Besides the class, LINE login needs a non-empty channel id in meta-data and API
            // level 15 or higher.
            return !TextUtils.isEmpty(getLineChannelId(context)) && Build.VERSION.SDK_INT >= 15;
        } catch (ClassNotFoundException e) {
            Logger3.logException(e);
            return false;
        }
    }

    public static String getKakaoAppKey(Activity activity) {
        return CommonUtils.getMetaData(activity, "com.netease.mpay.oversea.kakao.AppKey");
    }

    public static String getStringResource(Activity activity, int rStringKeyStoreFile) {
        return ResourceUtil.getString(activity, rStringKeyStoreFile);
    }

    public static String getWechatKey(Context context) {
        return CommonUtils.getMetaData(context, "com.netease.mpay.oversea.wechat.KEY");
    }

    private static boolean hasGoogleAuth() {
        try {
            Class.forName("com.google.android.gms.auth.api.Auth");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean hasWechatSdk() {
        try {
            Class.forName("com.tencent.mm.opensdk.constants.Build");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requires both the authorization class and an api_key.txt asset. The stream is opened only to
     * prove the asset exists and is closed in the finally block.
     */
    private static boolean isAmazonReady(Context context) {
        InputStream inputStream = null;
        try {
            Class.forName("com.amazon.identity.auth.device.api.authorization.AuthorizationManager");
            inputStream = ResourceUtil.getAssets().open("api_key.txt");
            return true;
        } catch (ClassNotFoundException e) {
            Logger3.logException(e);
            return false;
        } catch (IOException e) {
            Logger3.logException(e);
            return false;
        } catch (Exception e) {
            Logger3.logException(e);
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                Logger3.logException(e);
            }
        }
    }

    /**
     * Legacy Games sign-in needs the Games class and a non-empty web client id.
     */
    public static boolean isGoogleGamesReady(Activity activity) {
        return hasGoogleGames() && !TextUtils.isEmpty(getWebClientId(activity));
    }

    /**
     * Requires a Kakao app key, and any failure while loading the auth class makes the result
     * false.
     */
    public static boolean isKakaoReady(Activity activity) {
        boolean result = !TextUtils.isEmpty(getKakaoAppKey(activity));
        try {
            Class.forName("com.kakao.sdk.auth.AuthCodeClient");
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static String getNaverClientId(Activity activity) {
        return CommonUtils.getMetaData(activity, "com.netease.mpay.oversea.naver.ClientId");
    }

    public static boolean isGoogleSignInReady(Activity activity) {
        return hasGoogleAuth() && !TextUtils.isEmpty(getWebClientId(activity));
    }

    private static boolean hasGoogleGames() {
        try {
            Class.forName("com.google.android.gms.games.Games");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String getLineChannelId(Context context) {
        return CommonUtils.getMetaData(context, "com.netease.mpay.oversea.line.CHANNEL_ID");
    }

    public static String getLineGameAppId(Context context) {
        return CommonUtils.getMetaData(context, "com.netease.mpay.oversea.line.game.appid");
    }

    public static String getNaverClientSecret(Activity activity) {
        return CommonUtils.getMetaData(activity, "com.netease.mpay.oversea.naver.ClientSecret");
    }

    public static boolean isPlayGamesReady(Activity activity) {
        return hasPlayGamesSdk() && !TextUtils.isEmpty(getWebClientId(activity));
    }

    /**
     * Compares a fixed version string with its dots removed. "4.8.0" becomes "480", which parses
     * to 480, and 480 >= 480 gives true. Any parse error is logged and returns false.
     */
    public static boolean isSdkVersionAtLeast480() {
        try {
            String sdkVersions = "4.8.0".replace(".", "");
            return Integer.parseInt(sdkVersions) >= 480;
        } catch (Throwable e) {
            Logger3.logException(e);
            return false;
        }
    }

    public static String getNaverClientName(Activity activity) {
        return CommonUtils.getMetaData(activity, "com.netease.mpay.oversea.naver.ClientName");
    }

    /**
     * Requires API level 14 or higher, both a key and a secret in meta-data, and the TwitterCore
     * class.
     */
    public static boolean isTwitterReady(Activity activity) {
        boolean result = Build.VERSION.SDK_INT >= 14;

        result = result && !(TextUtils.isEmpty(getTwitterKey(activity))
                || TextUtils.isEmpty(getTwitterSecret(activity)));

        try {
            Class.forName("com.twitter.sdk.android.core.TwitterCore");
        } catch (ClassNotFoundException e) {
            result = false;
        }

        return result;
    }

    // True when Play Games sign-in is ready, otherwise whether a Twitter app is installed
    public static boolean isTwitterInstalled(Activity activity) {
        if (isPlayGamesReady(activity)) {
            return true;
        }
        boolean result = false;
        boolean installed;
        try {
            installed = activity.getPackageManager().getPackageInfo("com.twitter.android", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        // The beta package is checked only when the main app is missing. Either package counts as
        // installed.
        if (!installed) {
            try {
                result = activity.getPackageManager().getPackageInfo("com.twitter.android.beta", 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * When rSupportedServices is non-empty and Play Games is ready, the first element is
     * overwritten with "sign in". After that, a null array or a length other than 1 uses the
     * sign-in check, and a single "games" entry uses the legacy Games check. Example: with
     * ["games"] and Play Games ready, the array becomes ["sign in"] and isGoogleSignInReady
     * decides. Without Play Games, isGoogleGamesReady decides.
     */
    private static boolean checkGameScope(Activity activity, String[] rSupportedServices) {
        if (rSupportedServices != null && rSupportedServices.length > 0
                && GoogleLoginSupport.isPlayGamesReady(activity)) {
            rSupportedServices[0] = "sign in";
        }
        if (rSupportedServices == null || rSupportedServices.length != 1) {
            return isGoogleSignInReady(activity);
        } else {
            return rSupportedServices[0].equals("games") ? isGoogleGamesReady(activity) : isGoogleSignInReady(activity);
        }
    }

    /**
     * Tries two package names and returns at the first one found. Any Throwable from the lookup is
     * ignored, which leaves the result false for that package.
     */
    public static boolean isTiktokInstalled(Context context) {
        boolean result = false;
        try {
            result = context.getPackageManager().getPackageInfo("com.zhiliaoapp.musically", 0) != null;
            if (result) {
                return result;
            }
        } catch (Throwable ignored) {
        }
        try {
            result = context.getPackageManager().getPackageInfo("com.ss.android.ugc.trill", 0) != null;
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Only the client key in meta-data is required. No SDK class is probed.
     */
    public static boolean isTiktokReady(Context context) {
        boolean result = !TextUtils.isEmpty(getTiktokClientKey(context));
        result = result && alwaysTrue();
        return result;
    }

    public static boolean isDmmSupported(Context context) {
        try {
            Class.forName("com.dmm.android.lib.auth.AuthActivity");
            Logger3.logDebug("isSupportDMM:true");
            return true;
        } catch (ClassNotFoundException e) {
            Logger3.logException(e);
            return false;
        }
    }

    public static String getTiktokClientKey(Context context) {
        return CommonUtils.getMetaData(context, "com.netease.mpay.oversea.tiktok.CLIENT_KEY");
    }

    /**
     * The LINE game channel needs both the Trident and the LINE login classes, plus a game app id
     * in meta-data.
     */
    public static boolean isLineReady(Context context) {
        try {
            Class.forName("com.linecorp.trident.android.binding.TridentSDK");
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
            return !TextUtils.isEmpty(getLineGameAppId(context));
        } catch (ClassNotFoundException e) {
            Logger3.logException(e);
            return false;
        }
    }

    public static String getTwitterKey(Activity activity) {
        return CommonUtils.getMetaData(activity, "com.netease.mpay.oversea.twitter.KEY");
    }

    /**
     * Both Play Games classes must load for the SDK to count as present.
     */
    private static boolean hasPlayGamesSdk() {
        try {
            Class.forName("com.google.android.gms.games.PlayGamesSdk");
            Class.forName("com.google.android.gms.games.PlayGames");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * All three Naver meta-data values must be non-empty. That result is returned if either the
     * newer SDK class or the legacy OAuthLogin class loads. If neither loads, the result is false.
     */
    public static boolean isNaverReady(Activity activity) {
        boolean result = !(TextUtils.isEmpty(getNaverClientSecret(activity))
                || TextUtils.isEmpty(getNaverClientName(activity))
                || TextUtils.isEmpty(getNaverClientId(activity)));

        try {
            Class.forName("com.navercorp.nid.NaverIdLoginSDK");
            return result;
        } catch (Throwable e) {
            try {
                Class.forName("com.nhn.android.naverlogin.OAuthLogin");
                return result;
            } catch (Throwable e1) {
                return false;
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so that
     * case leaves the result false.
     */
    public static boolean isWechatInstalled(Context context) {
        boolean result = false;
        try {
            result = context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing;
        }

        return result;
    }

    public static String getTwitterSecret(Activity activity) {
        return CommonUtils.getMetaData(activity, "com.netease.mpay.oversea.twitter.SECRET");
    }

    public static String getGrowthyAppId(Context context) {
        return CommonUtils.getMetaData(context, "com.netease.mpay.oversea.growthy.appid");
    }

    /**
     * Needs both the meta-data key and the WeChat open SDK class.
     */
    public static boolean isWechatReady(Context context) {
        return !TextUtils.isEmpty(getWechatKey(context)) && hasWechatSdk();
    }

    /**
     * Only the app id meta-data is checked. No SDK class is probed.
     */
    public static boolean isHuaweiReady(Activity activity) {
        return !TextUtils.isEmpty(getHuaweiAppId(activity));
    }

    public static boolean isVkInstalled(Context context) {
        boolean result = false;
        try {
            result = context.getPackageManager().getPackageInfo("com.vkontakte.android", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger3.logWarn("VK is not installed!");
        }
        return result;
    }

    /**
     * Requires API level 14 or higher and the Facebook SDK version class.
     */
    public static boolean isFacebookSdkPresent() {
        boolean result = Build.VERSION.SDK_INT >= 14;
        try {
            Class.forName("com.facebook.FacebookSdkVersion");
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * The legacy VK SDK needs API level 16 or higher. The newer VK ID check below needs 21 or
     * higher.
     */
    public static boolean isVkSdkPresent() {
        boolean result = Build.VERSION.SDK_INT >= 16;
        try {
            Class.forName("com.vk.sdk.VKSdk");
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static String getWebClientId(Activity activity) {
        return CommonUtils.getMetaData(activity, "com.netease.mpay.oversea.WEB_CLIENT_ID");
    }

    public static String getHuaweiAppId(Activity activity) {
        return CommonUtils.getMetaData(activity, "com.huawei.hms.client.appid");
    }

    public static boolean isNaverSearchInstalled(Context context) {
        boolean result = false;
        try {
            result = context.getPackageManager().getPackageInfo("com.nhn.android.search", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return result;
    }

    public static boolean isVkIdPresent() {
        boolean result = Build.VERSION.SDK_INT >= 21;
        try {
            Class.forName("com.vk.id.VKID");
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Returns "0" when Google auth is absent. With auth present, a Play Games SDK gives "2" and
     * takes precedence. Otherwise the legacy Games class gives "1", and auth alone gives "3".
     */
    public static String getGoogleSdkTier() {
        if (GoogleLoginSupport.hasGoogleAuth()) {
            if (GoogleLoginSupport.hasPlayGamesSdk()) {
                return "2";
            }
            if (GoogleLoginSupport.hasGoogleGames()) {
                return "1";
            } else {
                return "3";
            }
        } else {
            return "0";
        }
    }

    /**
     * Returns the code from GoogleApiAvailability, where 0 means success. If the call throws, for
     * instance because Play Services classes are missing, the fixed fallback 10 is returned.
     */
    public static int getGooglePlayStatus(Activity activity) {
        int status = 10;
        try {
            status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        } catch (Throwable throwable) {
            // do nothing
        }
        return status;
    }

    public static String getRegionLanguage() {
        return SdkContext.getInstance().getLanguage().getLanguageRegion();
    }
}
