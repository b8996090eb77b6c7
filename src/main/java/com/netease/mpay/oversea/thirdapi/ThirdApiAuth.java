/*
 * Static helpers that route third-party auth work by platform. refreshAuth re-runs the login for
 * the user's current type, then for each extra type in refreshTypes. requestAuth, checkAuthValid,
 * checkAuthSync and getAuthId share a pattern: they load the current LoginUser for a user id
 * through ServiceFactory, require a uid and token, and require the numeric type's LoginType among
 * availableTypes. Only then do they dispatch to a platform class. Results go back as numeric codes
 * on the caller's callback. getLoginTypeName, createLoginApi and switchAccount map a type to a
 * display string, a login implementation or an account-switch call.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.AuthCallback;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.DefaultThirdPartyApi;
import com.netease.mpay.oversea.DmmThirdLogin;
import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.HuaweiLogin;
import com.netease.mpay.oversea.LineGameInitializer;
import com.netease.mpay.oversea.LineLogin;
import com.netease.mpay.oversea.LinkAccountManager;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.PgsLogin;
import com.netease.mpay.oversea.PnLoginApi;
import com.netease.mpay.oversea.PsnThirdPartyProvider;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SteamThirdPartyApi;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.TokenApi;

import java.util.Set;

import org.json.JSONObject;

public class ThirdApiAuth {

    /**
     * Types refreshed in addition to the user's own login type, but only when the user also has
     * them available.
     */
    private static final LoginType[] refreshTypes = { LoginType.LINE_GAME };

    /**
     * Returns without touching the callback when the activity is gone or the user or its
     * availableTypes is null. Only the refresh of the current login type gets the caller's
     * callback; extra types are refreshed with a null callback, so their results are dropped. Any
     * Throwable is caught and discarded.
     */
    public static void refreshAuth(Activity activity, LoginUser loginUser, AuthCallback callback) {
        if (activity == null || activity.isFinishing() || loginUser == null || loginUser.availableTypes == null)
            return;
        try {
            LoginType loginType = loginUser.loginType;
            refreshLogin(activity, loginType, callback);
            // Example: a user logged in with GOOGLE who has LINE_GAME available refreshes GOOGLE
            // with the callback, then LINE_GAME with null. A LINE_GAME user is not refreshed twice
            // because the current type is skipped here.
            for (LoginType each : refreshTypes) {
                if (each != loginType && loginUser.availableTypes.contains(each)) {
                    refreshLogin(activity, each, null);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns false only when the request cannot start: no usable activity or no callback.
     * Otherwise it returns true and the outcome arrives on the callback: 201 without a logged-in
     * user, 202 when the type is not available to the user, 203 on an id mismatch, 205 when the
     * platform is unsupported or not ready.
     */
    public static boolean requestAuth(final Activity activity, String userId, final int type, final SyncApiAuthCallback callback) {
        if (activity == null || activity.isFinishing() || callback == null)
            return false;
        ServiceFactory repo = new ServiceFactory(activity, userId);
        LoginUser loginUser = repo.getLoginService().getCurrentLogin();
        if (loginUser == null || !loginUser.hasUidAndToken()) {
            callback.onFailure(201);
            return true;
        }
        LoginType loginType = LoginType.fromCode(type);
        if (loginUser.availableTypes == null || !loginUser.availableTypes.contains(loginType)) {
            callback.onFailure(202);
            return true;
        }
        // The bound id text for this type, taken from the user's bindIdList. It checks that the
        // account that logs in now is the one already bound.
        final String authId = LoginUser.extractJsonArray(type, loginUser.bindIdList);
        // Only code 10, handled by LineGameLogin, is supported; every other code ends with 205.
        switch (type) {
        case 10:
            if (GoogleLoginSupport.isLineReady(activity)) {
                new LineGameLogin().loginWithListener(activity, false, new AuthCallback() {

                    @Override
                    public void onFailure(LoginResult2 error) {
                        callback.onFailure(201);
                    }

                    @Override
                    public void onSuccess(String userId1, String accessToken1, Set<String> scopes) {
                        // String.contains is a substring test, so success requires the fresh user
                        // id to appear somewhere in the extracted bind id text; otherwise 203.
                        if (authId.contains(userId1)) {
                            callback.onSuccess(userId1, accessToken1, scopes);
                        } else {
                            callback.onFailure(203);
                        }
                    }
                });
            } else {
                callback.onFailure(205);
            }
            break;
        default:
            callback.onFailure(205);
            break;
        }
        return true;
    }

    /**
     * Checks types in a fixed order, and each platform branch also requires the policy to enable
     * that platform. A type whose platform is disabled falls through to the final LOGIN_FAILED.
     * Each matching branch creates a fresh implementation initialised for LoginScene.REFRESH and
     * hands it the callback, which may be null.
     */
    private static void refreshLogin(Activity activity, LoginType loginType, AuthCallback callback) {
        // With Google Games enabled in the policy, refresh goes through GoogleLogin; otherwise
        // through GoogleApi.
        if (loginType.equals(LoginType.GOOGLE) && SdkContext.getPolicy().hasPlatform(LoginType.GOOGLE)) {
            if (SdkContext.getPolicy().isGoogleGamesEnabled()) {
                new GoogleLogin().init(activity, LoginScene.REFRESH).login(activity, callback);
            } else {
                new GoogleApi().init(activity, LoginScene.REFRESH).login(activity, callback);
            }
            return;
        }
        if (loginType.equals(LoginType.FACEBOOK) && SdkContext.getPolicy().hasPlatform(LoginType.FACEBOOK)) {
            new FacebookApi().init(activity, LoginScene.REFRESH).login(activity, callback);
            return;
        }
        if (loginType.equals(LoginType.VK) && SdkContext.getPolicy().hasPlatform(LoginType.VK)) {
            // When the VK ID library is present, refresh is not attempted and LOGIN_FAILED is
            // reported. Only the older VK SDK path refreshes. If neither library is present, the
            // method returns without calling the callback at all.
            if (GoogleLoginSupport.isVkIdPresent()) {
                if (callback != null) {
                    callback.onFailure(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED));
                }
            } else if (GoogleLoginSupport.isVkSdkPresent()) {
                new VkThirdApi().init(activity, LoginScene.REFRESH).login(activity, callback);
            }
            return;
        }
        if (loginType.equals(LoginType.TWITTER) && SdkContext.getPolicy().hasPlatform(LoginType.TWITTER)) {
            new TwitterLoginProvider().init(activity, LoginScene.REFRESH).login(activity, callback);
            return;
        }
        if (loginType.equals(LoginType.LINE) && SdkContext.getPolicy().hasPlatform(LoginType.LINE)) {
            new LineLogin().init(activity, LoginScene.REFRESH).login(activity, callback);
            return;
        }
        if (loginType.equals(LoginType.LINE_GAME) && SdkContext.getPolicy().hasPlatform(LoginType.LINE_GAME)) {
            new LineGameLogin().init(activity, LoginScene.REFRESH).login(activity, callback);
            return;
        }
        if (loginType.equals(LoginType.AMAZON) && SdkContext.getPolicy().hasPlatform(LoginType.AMAZON)) {
            new AmazonLoginApi().init(activity, LoginScene.REFRESH).login(activity, callback);
            return;
        }
        if (loginType.equals(LoginType.HUAWEI) && SdkContext.getPolicy().hasPlatform(LoginType.HUAWEI)) {
            new HuaweiLogin().init(activity, LoginScene.REFRESH).login(activity, callback);
            return;
        }
        if (loginType.equals(LoginType.KAKAO) && SdkContext.getPolicy().hasPlatform(LoginType.KAKAO)) {
            new KakaoLogin().init(activity, LoginScene.REFRESH).login(activity, callback);
            return;
        }
        if (loginType.equals(LoginType.NAVER) && SdkContext.getPolicy().hasPlatform(LoginType.NAVER)) {
            new NaverLoginProvider().init(activity, LoginScene.REFRESH).login(activity, callback);
            return;
        }
        // GUEST needs no policy check and succeeds at once with null user, token and scopes.
        if (loginType.equals(LoginType.GUEST)) {
            if (callback != null) {
                callback.onSuccess(null, null, null);
            }
            return;
        }

        // Reached by any type without a matching enabled branch, such as a policy that lacks
        // FACEBOOK for a FACEBOOK user.
        if (callback != null) {
            callback.onFailure(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED));
        }
    }

    /**
     * Same validation as requestAuth, but the result is reported through isAuthValid with false:
     * 301 without a logged-in user, 302 when the type is unavailable, 304 when the code is
     * unsupported or its SDK is not ready. A true return only means a result will come through the
     * callback.
     */
    public static boolean checkAuthValid(final Activity activity, String userId, final int type, final CheckApiAuthCallback callback) {
        if (activity == null || activity.isFinishing() || callback == null)
            return false;
        ServiceFactory repo = new ServiceFactory(activity, userId);
        LoginUser loginUser = repo.getLoginService().getCurrentLogin();
        if (loginUser == null || !loginUser.hasUidAndToken()) {
            callback.isAuthValid(301, false);
            return true;
        }
        LoginType loginType = LoginType.fromCode(type);
        if (loginUser.availableTypes == null || !loginUser.availableTypes.contains(loginType)) {
            callback.isAuthValid(302, false);
            return true;
        }
        // Each supported code passes the user's bound id for that type to the platform class,
        // which then answers the callback itself.
        switch (type) {
        case 4:
            if (GoogleLoginSupport.isFacebookSdkPresent()) {
                new FacebookApi().checkApiAuth(activity, LoginUser.extractJsonArray(type, loginUser.bindIdList), callback);
            } else {
                callback.isAuthValid(304, false);
            }
            break;
        case 5:
            if (GoogleLoginSupport.isTwitterReady(activity)) {
                new TwitterLoginProvider().checkApiAuth(activity, LoginUser.extractJsonArray(type, loginUser.bindIdList), callback);
            } else {
                callback.isAuthValid(304, false);
            }
            break;
        case 10:
            if (GoogleLoginSupport.isLineReady(activity)) {
                new LineGameLogin().checkApiAuth(activity, LoginUser.extractJsonArray(type, loginUser.bindIdList), callback);
            } else {
                callback.isAuthValid(304, false);
            }
            break;
        // As in refreshLogin, a present VK ID library takes precedence. The result is 304 even if
        // the older VK SDK is also present.
        case 17:
            // VK
            if (GoogleLoginSupport.isVkIdPresent()) {
                callback.isAuthValid(304, false);
            } else if (GoogleLoginSupport.isVkSdkPresent()) {
                new VkThirdApi().checkApiAuth(activity, LoginUser.extractJsonArray(type, loginUser.bindIdList), callback);
            } else {
                callback.isAuthValid(304, false);
            }
            break;
        case 18:
            if (GoogleLoginSupport.isHuaweiReady(activity)) {
                new HuaweiLogin().checkApiAuth(activity, LoginUser.extractJsonArray(type, loginUser.bindIdList), callback);
            } else {
                callback.isAuthValid(304, false);
            }
            break;
        default:
            callback.isAuthValid(304, false);
            break;
        }
        return true;
    }

    /**
     * Always returns a JSON object with a single id field; "0" stands for every failure case. A
     * real id comes back only for code 10 while LINE is ready, read from LineGameInitializer
     * rather than from the stored bind list.
     */
    public static String getAuthId(Activity activity, String userId, final int type) {
        if (activity == null || activity.isFinishing())
            return toIdJson("0");
        ServiceFactory repo = new ServiceFactory(activity, userId);
        LoginUser loginUser = repo.getLoginService().getCurrentLogin();
        if (loginUser == null || !loginUser.hasUidAndToken()) {
            return toIdJson("0");
        }
        LoginType loginType = LoginType.fromCode(type);
        if (loginUser.availableTypes == null || !loginUser.availableTypes.contains(loginType)) {
            return toIdJson("0");
        }
        switch (type) {
        case 10:
            if (GoogleLoginSupport.isLineReady(activity)) {
                return toIdJson(LineGameInitializer.getInstance().getUserId());
            } else {
                return toIdJson("0");
            }
        default:
            return toIdJson("0");
        }
    }

    /**
     * JSONObject.put declares a checked JSONException; the literal fallback keeps the result in
     * the same shape as a failure. A null id gives "{}", because put with a null value removes the
     * key.
     */
    private static String toIdJson(String id) {
        JSONObject res = new JSONObject();
        try {
            res.put("id", id);
            return res.toString();
        } catch (Exception e) {

        }
        return "{\"id\":\"0\"}";
    }

    /**
     * Mirrors checkAuthValid for the same codes 4, 5, 10, 17 and 18, but calls syncApiAuth and
     * reports through SyncApiAuthCallback. It uses 201, 202 and 205 in place of 301, 302 and 304.
     */
    public static boolean checkAuthSync(final Activity activity, String userId, final int type, final SyncApiAuthCallback callback) {
        if (activity == null || activity.isFinishing() || callback == null)
            return false;
        ServiceFactory repo = new ServiceFactory(activity, userId);
        LoginUser loginUser = repo.getLoginService().getCurrentLogin();
        if (loginUser == null || !loginUser.hasUidAndToken()) {
            callback.onFailure(201);
            return true;
        }
        LoginType loginType = LoginType.fromCode(type);
        if (loginUser.availableTypes == null || !loginUser.availableTypes.contains(loginType)) {
            callback.onFailure(202);
            return true;
        }
        switch (type) {
        case 4:
            if (GoogleLoginSupport.isFacebookSdkPresent()) {
                new FacebookApi().syncApiAuth(activity, LoginUser.extractJsonArray(type, loginUser.bindIdList), callback);
            } else {
                callback.onFailure(205);
            }
            break;
        case 5:
            if (GoogleLoginSupport.isTwitterReady(activity)) {
                new TwitterLoginProvider().syncApiAuth(activity, LoginUser.extractJsonArray(type, loginUser.bindIdList), callback);
            } else {
                callback.onFailure(205);
            }
            break;
        case 10:
            if (GoogleLoginSupport.isLineReady(activity)) {
                new LineGameLogin().syncApiAuth(activity, LoginUser.extractJsonArray(type, loginUser.bindIdList), callback);
            } else {
                callback.onFailure(205);
            }
            break;
        case 17:
            // VK
            if (GoogleLoginSupport.isVkIdPresent()) {
                callback.onFailure(205);
            } else if (GoogleLoginSupport.isVkSdkPresent()) {
                new VkThirdApi().syncApiAuth(activity, LoginUser.extractJsonArray(type, loginUser.bindIdList), callback);
            } else {
                callback.onFailure(205);
            }
            break;
        case 18:
            if (GoogleLoginSupport.isHuaweiReady(activity)) {
                new HuaweiLogin().syncApiAuth(activity, LoginUser.extractJsonArray(type, loginUser.bindIdList), callback);
            } else {
                callback.onFailure(205);
            }
            break;
        default:
            callback.onFailure(205);
            break;
        }
        return true;
    }

    /**
     * Maps a type to its localized display name. A null loginType throws NullPointerException,
     * since an enum switch reads its ordinal. Types without a case, such as HUAWEI or TOKEN, give
     * an empty string.
     */
    public static String getLoginTypeName(Activity activity, LoginType loginType) {
        switch (loginType) {
        case FACEBOOK:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__facebook);
        case GOOGLE:
            // The same GOOGLE type is labelled Google Play Games or Google depending on the
            // policy's Games flag.
            if (SdkContext.getPolicy().isGoogleGamesEnabled()) {
                return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__google_play_games);
            } else {
                return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__google);
            }
        case VK:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__vk);
        case AMAZON:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__amazon);
        case GUEST:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__guest);
        case STEAM:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__steam);
        case PSN:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__psn);
        case ENYI_PASSPORT:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__envoy_passport);
        case LONGYI_PASSPORT:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__longe_passport);
        case NT_PASSPORT:
            // The flags are read from the NT_PASSPORT constant itself, and Longyi is checked
            // first, so it wins if both flags hold.
            if (LoginType.NT_PASSPORT.isLongyiPassport()) {
                return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__longe_passport);
            } else if (LoginType.NT_PASSPORT.isEnyiPassport()) {
                return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__envoy_passport);
            }
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__ntpassport);
        case TWITTER:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__twitter);
        case INHERIT:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__inherit);
        case LINE:
        case LINE_GAME:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__line);
        case NINTENDO:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__nintendo);
        case WECHAT:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__wechat);
        case DMM:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__dmm);
        case KAKAO:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__kakao);
        case NAVER:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__naver);
        case NT_EMAIL:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_account);
        case TIKTOK:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__tiktok);
        case SIGN_IN_WITH_APPLE:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__apple);
        case GAME_CENTER:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__game_center);
        case EPIC:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__epic);
        case PN:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__pn);
        case DISCORD:
            return ResourceUtil.getString(activity, R.string.netease_mpay_oversea__discord);
        case LINK_RESTORE_ACCOUNT_PGS:
            // This name is not a string resource; it comes from whatever tag LinkAccountManager
            // currently holds.
            return LinkAccountManager.getInstance().getLinkTag();
        }
        return "";
    }

    /**
     * Returns a new implementation per call, except for LINK_RESTORE_ACCOUNT_PGS, which takes the
     * API held by LinkAccountManager. Types without a case return null, among them GOOGLE,
     * NT_PASSPORT, NT_EMAIL, GAME_CENTER and EPIC, so callers must handle null.
     */
    public static LoginApiBase createLoginApi(LoginType loginType) {
        switch (loginType) {
        case FACEBOOK:
            return new FacebookApi();
        case VK:
            // VK picks VkIdThirdApi when the VK ID library is present, otherwise VkThirdApi.
            if (GoogleLoginSupport.isVkIdPresent()) {
                return new VkIdThirdApi();
            } else {
                return new VkThirdApi();
            }
        case AMAZON:
            return new AmazonLoginApi();
        case GUEST:
            return new GuestLogin();
        case STEAM:
            return new SteamThirdPartyApi();
        case PSN:
            return new PsnThirdPartyProvider();
        case TWITTER:
            return new TwitterLoginProvider();
        case INHERIT:
            return new DefaultThirdPartyApi();
        case LINE:
            return new LineLogin();
        case LINE_GAME:
            return new LineGameLogin();
        case NINTENDO:
            return new NintendoLoginProvider();
        case WECHAT:
            return new WeChatThirdApi();
        case DMM:
            return new DmmThirdLogin();
        case KAKAO:
            return new KakaoLogin();
        case NAVER:
            return new NaverLoginProvider();
        case TIKTOK:
            return new TikTokLoginProvider();
        case SIGN_IN_WITH_APPLE:
            return new AppleSignInApi();
        case PN:
            return new PnLoginApi();
        case DISCORD:
            return new DiscordApi();
        case LINK_RESTORE_ACCOUNT_PGS:
            return LinkAccountManager.getInstance().getLinkApi();
        case HUAWEI:
            return new HuaweiLogin();
        case TOKEN:
            return new TokenApi();
        }
        return null;
    }

    /**
     * Acts only for codes 17, 3 and 4; any other code does nothing. For 17, a present VK ID
     * library also means nothing is done. Each call works on a fresh instance; Google ones are
     * initialised for LoginScene.SWITCH_ACCOUNT.
     */
    public static void switchAccount(Activity activity, int type) {
        switch (type) {
        case 17:
            // VK
            if (GoogleLoginSupport.isVkIdPresent()) {
            } else if (GoogleLoginSupport.isVkSdkPresent()) {
                new VkThirdApi().runIfNotNull(activity, null);
            }
            break;
        case 3:
            // With Google Games enabled, GoogleLogin is used; otherwise GoogleApi handles the
            // switch.
            if (SdkContext.getPolicy().isGoogleGamesEnabled()) {
                new GoogleLogin().init(activity, LoginScene.SWITCH_ACCOUNT).runIfNotNull(activity, null);
            } else if (SdkContext.getPolicy().isGoogleGamesEnabled()) {
                new PgsLogin().init(activity, LoginScene.SWITCH_ACCOUNT).runIfNotNull(activity, null);
            } else {
                new GoogleApi().init(activity, LoginScene.SWITCH_ACCOUNT).runIfNotNull(activity, null);
            }
            break;
        case 4:
            if (GoogleLoginSupport.isFacebookSdkPresent()) {
                new FacebookApi().runIfNotNull(activity, null);
            }
            break;
        default:
            break;
        }
    }
}
