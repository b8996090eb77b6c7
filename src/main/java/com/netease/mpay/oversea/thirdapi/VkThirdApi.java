/*
 * Drives the VK Android SDK for login, session checks, session reuse and logout. init reads the
 * app id and API version from app resources and initializes the SDK once. login, resumeLogin,
 * checkApiAuth and syncApiAuth all call init first. Interactive login starts VKSdk.login and
 * finishes through onActivityResult, which hands the result to callback2. That path, silent login
 * and resumeLogin all end in notifyLoginResult, which reads the SDK's current token. Required
 * scopes come from the platform policy plus "offline", and the cached token must hold each of them
 * before it is reused.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.ui.ApiLoginActivity;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VkThirdApi extends LoginApiBase {

    /**
     * Set only after customInitialize has run, so init tries again on later calls if the app id
     * resource was missing.
     */
    private boolean initialized = false;
    /**
     * Built on the first interactive login and reused afterwards; while it is null,
     * onActivityResult ignores every result.
     */
    private VKCallback callback2;


    @Override
    public boolean isSupported(Activity context) {
        return GoogleLoginSupport.isVkSdkPresent();
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.VK;
    }

    @Override
    public synchronized LoginApiBase init(Activity activity, LoginScene info) {
        // With no activity or an SDK that is already set up, only the base init runs.
        if (activity == null || initialized) {
            return super.init(activity, info);
        }

        Context context = activity.getApplicationContext();
        if (context != null && GoogleLoginSupport.isVkSdkPresent()) {
            int vkAppid = getIntegerResource(context, "com_vk_sdk_AppId");
            // getIntegerResource returns 0 when the resource is missing or unreadable, so the SDK
            // stays uninitialized.
            if (vkAppid == 0) {
                return super.init(activity, info);
            }
            // The API version falls back to "5.21" when its resource is missing or empty.
            VKSdk.customInitialize(context, vkAppid, getStringResource(context, "com_vk_sdk_ApiVersion", "5.21"));
            initialized = true;
        }

        return super.init(activity, info);
    }

    @Override
    public void login(final Activity activity, boolean slient) {
        if (!initialized) {
            init(activity, loginType);
        }

        // Still uninitialized after the lazy init attempt, because the SDK or the app id is
        // absent, so failure -4 is reported.
        if (!initialized) {
            callback.onFailed(-4, null);
            return;
        }

        // silent login reports the cached session
        if (slient) {
            // No VK screen is shown here; this succeeds only if the SDK already holds a logged-in
            // token.
            notifyLoginResult();
        } else {

            if (callback2 == null) {
                callback2 = new VKCallback<VKAccessToken>() {
                    @Override
                    public void onResult(VKAccessToken res) {
                        notifyLoginResult();
                    }

                    @Override
                    public void onError(VKError error) {
                        callback.onFailed(error.errorCode, error.errorMessage);

                    }
                };
            }
            List<String> permissions = getPermissions();
            // VKSdk.login takes a String array, so the permission list is copied into one.
            String[] permArr = new String[permissions.size()];
            permissions.toArray(permArr);
            VKSdk.login(activity, permArr);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback2 != null) {
            // When the SDK does not accept the result, failure -1 is reported.
            if (!VKSdk.onActivityResult(requestCode, resultCode, data, callback2)) {
                callback.onFailed(-1, null);
            }
        }
    }

    private static Integer getIntegerResource(Context context, String id) {
        // getIdentifier returns 0 for a missing name; getInteger then throws, and the catch makes
        // the method return 0.
        int rid = context.getResources().getIdentifier(id, "integer", context.getPackageName());
        try {
            return context.getResources().getInteger(rid);
        } catch (Exception ignored) {
        }
        return 0;
    }

    private static String getStringResource(Context context, String id, String default_value) {
        int rid = context.getResources().getIdentifier(id, "string", context.getPackageName());
        try {
            String value = context.getString(rid);
            if (TextUtils.isEmpty(value)) {
                return default_value;
            }
            return value;
        } catch (Exception ignored) {
            return default_value;
        }
    }

    @Override
    public void resumeLogin(final Activity activity) {
        init(activity, loginType);
        notifyLoginResult();
    }

    @Override
    public void runIfNotNull(Activity activity, Runnable runnable) {
        // The SDK is logged out only when it was initialized; the runnable runs in either case.
        if (initialized) {
            VKSdk.logout();
        }

        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void checkApiAuth(Activity activity, String currentUserId, CheckApiAuthCallback callback) {
        init(activity, loginType);

        boolean isSuccess = VKSdk.isLoggedIn();
        if (isSuccess) {
            VKAccessToken token = VKAccessToken.currentToken();
            // The cached session is valid only when currentUserId contains the token's user id,
            // e.g. "vk_42" with user id 42; on a mismatch the SDK is logged out.
            isSuccess = !TextUtils.isEmpty(currentUserId) && currentUserId.contains(String.valueOf(token.userId));
            if (isSuccess) {
                // the cached token must hold every requested scope
                for (String permission : getPermissions()) {
                    Logger3.logDebug("permission:" + permission);
                    isSuccess = token.hasScope(permission);
                    if (!isSuccess) {
                        break;
                    }
                }
            } else {
                VKSdk.logout();
            }
        }

        if (callback != null) {
            // Code 300 means valid and 301 means invalid.
            callback.isAuthValid(isSuccess?300:301, isSuccess);
        }
    }

    @Override
    public void syncApiAuth(final Activity activity, final String currentUserId, final SyncApiAuthCallback syncCallback) {

        // A missing or finishing activity fails with 204 without touching the SDK.
        if (activity == null || activity.isFinishing()) {
            if (syncCallback != null) {
                syncCallback.onFailure(204);
            }
            return;
        }

        init(activity, loginType);

        // Wraps syncCallback. Success needs a non-empty account and token and an account contained
        // in currentUserId. Otherwise the SDK is logged out and the call fails with 203 on a
        // mismatch or 204 on missing values. onFailure always logs out before it forwards the
        // code.
        final SyncApiAuthCallback loginCallback = new SyncApiAuthCallback() {

            @Override
            public void onSuccess(String accountId, String token, Set<String> permissions) {
                if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(token)) {
                    if (currentUserId != null && currentUserId.contains(accountId)) {
                        if (syncCallback != null) {
                            syncCallback.onSuccess(accountId, token, permissions);
                        }
                    } else {
                        VKSdk.logout();
                        onFailure(203);
                    }
                } else {
                    VKSdk.logout();
                    onFailure(204);
                }
            }

            @Override
            public void onFailure(int errCode) {
                VKSdk.logout();
                if (syncCallback != null) {
                    syncCallback.onFailure(errCode);
                }

            }

        };


        // An empty currentUserId fails with 205 before the token is read.
        if (TextUtils.isEmpty(currentUserId)) {
            loginCallback.onFailure(205);
            return;
        }


        VKAccessToken token = VKAccessToken.currentToken();
        boolean isSuccess = VKSdk.isLoggedIn();
        HashSet<String> permissionSet = new HashSet<>(getPermissions());
        if (isSuccess) {
            for (String permission : getPermissions()) {
                Logger3.logDebug("permission:" + permission);
                // A null token counts as missing a scope, so the cached session is not reused.
                isSuccess = token != null && token.hasScope(permission);
                if (!isSuccess) {
                    break;
                }
            }
        }

        if (isSuccess) {
            // The permission set passed on is the requested set, not one read from the token.
            loginCallback.onSuccess(String.valueOf(token.userId), token.accessToken, permissionSet);

        } else {
            // Without a usable cached session, ApiLoginActivity runs a fresh login; its result
            // goes through the same loginCallback checks.
            TransmissionData.ApiLoginData data = new TransmissionData.ApiLoginData(loginCallback);
            ApiLoginActivity.launch(activity, LoginType.VK.getCode(), data);
        }
    }

    @Override
    public ArrayList<NameValue> buildParams(String accountId, String token) {
        ArrayList<NameValue> hosts = new ArrayList<>();
        if (token != null) {
            hosts.add(new NamedValue("access_token", token));
            List<String> grantedPermissions = getPermissions();
            // The email is added only when "email" is a requested scope and the logged-in token
            // carries a non-empty email.
            if (grantedPermissions.contains("email")) {
                VKAccessToken vkAccessToken = VKAccessToken.currentToken();
                if (VKSdk.isLoggedIn() && !TextUtils.isEmpty(vkAccessToken.email)) {
                    hosts.add(new NamedValue("email", vkAccessToken.email));
                }
            }
        }
        return hosts;
    }

    private static List<String> getPermissions() {
        // A null policy result becomes a new list, so the method returns at least ["offline"].
        List<String> permissions = SdkContext.getPolicy().getPlatformNotes(LoginType.VK);
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        permissions.add("offline"); //force offline
        return permissions;
    }

    private void notifyLoginResult() {
        VKAccessToken token = VKAccessToken.currentToken();
        // Success needs a logged-in SDK and a non-empty token; anything else is reported as -3.
        if(VKSdk.isLoggedIn() && !TextUtils.isEmpty(token.accessToken)){
            try{
                Logger3.logDebug(
                        "vk login success {uid:" + token.userId
                                + ", email:" + token.email);
            }catch (Exception ignored){

            }
            HashSet<String> permissionSet = new HashSet<>(getPermissions());
            boolean isSuccess = VKSdk.isLoggedIn();
            if (isSuccess) {
                for (String permission : getPermissions()) {
                    Logger3.logDebug("permission:" + permission);
                    isSuccess = token.hasScope(permission);
                    if (!isSuccess) {
                        break;
                    }
                }
            }

            // The reported permissions are the requested set.
            callback.onSuccess(String.valueOf(token.userId), token.accessToken, permissionSet);
        }
        else{
            callback.onFailed(-3, "Token is null");
        }
    }
}
