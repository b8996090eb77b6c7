/*
 * Builds page URLs with query strings for login and user-center web pages. build merges the
 * subclass's getParams with the base parameters from buildBaseParams, encodes them with
 * NetUtils.buildQueryString and appends them to getUrl. The base class adds device_id, user_id and
 * a writable flag taken from the storage permission. Each nested class swaps in its own path or
 * URL and parameter list, and each exposes a static buildUrl that constructs it and calls build
 * once. LoginUrlFactory resolves a platform URL from the login type and scene, and returns null
 * when the session key, device id or URL is missing.
 */
package com.netease.mpay.oversea;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class LoginUrlBuilder extends ApiRequest<BaseModel> {
    /**
     * deviceId and userId are protected so that subclasses replacing getParams can add them
     * themselves.
     */
    protected String sessionKey, deviceId, userId;
    private Context context;

    public LoginUrlBuilder(Context context, String sessionKey, String deviceId, String userId, String path) {
        // The path may be null when a subclass supplies its own URL through getUrl, as
        // LoginUrlFactory does.
        super(0, path);
        this.context = context;
        this.deviceId = deviceId;
        this.sessionKey = sessionKey;
        this.userId = userId;
    }

    @Override
    protected ArrayList<NameValue> getParams(Context context) {
        ArrayList<NameValue> result = new ArrayList<NameValue>();
        // Empty ids are left out rather than sent as empty values.
        if (!TextUtils.isEmpty(deviceId)) {
            result.add(new NamedValue("device_id", deviceId));
        }
        if (!TextUtils.isEmpty(userId)) {
            result.add(new NamedValue("user_id", userId));
        }
        boolean hasWritePermission = CommonUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // writable is always present: "1" when WRITE_EXTERNAL_STORAGE is granted, "0" otherwise.
        result.add(new NamedValue("writable", hasWritePermission ? "1" : "0"));
        return result;
    }

    public String build() {
        ArrayList<NameValue> keyParams = buildBaseParams(context);
        ArrayList<NameValue> deviceParams = getParams(context);
        // Subclass parameters come first and the base parameters follow; if either list is null,
        // nothing is merged and deviceParams alone is encoded.
        if (deviceParams != null && keyParams != null)
            deviceParams.addAll(keyParams);
        String paramsQuery = NetUtils.buildQueryString(deviceParams);
        String url = getUrl();
        // With no query the URL is returned as it is, even if empty or null; with a query but no
        // URL the result is null.
        if (TextUtils.isEmpty(paramsQuery))
            return url;
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            // Separator choice: "a?x=1" gets "&", "a?" gets nothing and "a" gets "?", so the new
            // query joins any existing one.
            if (url.contains("?")) {
                if (!url.endsWith("?")) {
                    sb.append("&");
                }
            } else {
                sb.append("?");
            }
            sb.append(paramsQuery);

            return sb.toString();
        }
    }

    public static class LoginUrlFactory extends LoginUrlBuilder {
        /**
         * url replaces the path-based URL through the getUrl override; the base userId stays null,
         * so the inherited part of getParams adds no user_id.
         */
        LoginScene scene;
        String url;
        String bindUserId, bindUserToken, originUserId, loginCode;

        private LoginUrlFactory(Context context, String sessionKey, String deviceId, String originUserId, String bindUserId, String bindUserToken, LoginScene scene, String url, String loginCode) {
            super(context, sessionKey, deviceId, null, null);
            this.url = url;
            this.scene = scene;
            this.bindUserToken = bindUserToken;
            this.bindUserId = bindUserId;
            this.originUserId = originUserId;
            this.loginCode = loginCode;
        }

        public static String buildUrl(Context context, String sessionKey, String deviceId, String originUserId, String bindUserId,
                                      String bindUserToken, LoginScene scene, LoginType loginType) {
            return buildUrl(context, sessionKey, deviceId, originUserId, bindUserId, bindUserToken, scene, loginType, null);
        }

        @Override
        public String getUrl() {
            return url;
        }

        public static String buildUrl(Context context, String sessionKey, String deviceId, String originUserId, String bindUserId,
                                      String bindUserToken, LoginScene scene, LoginType loginType, String loginCode) {
            // The URL starts as the policy's platform id for the login type, or null when there is
            // no type; later branches may replace it.
            String url = loginType == null ? null : SdkContext.getPolicy().getPlatformId(loginType);
            // Binding an NT_PASSPORT account with a ticket uses the fixed bind endpoint on the
            // settings host instead.
            if (scene == LoginScene.BIND_WITH_TICKET && loginType == LoginType.NT_PASSPORT) {
                url = SdkContext.getSettings().host + "/api/users/login/v2/nt_passport/bind";
            }
            // Web passport types build the URL from the host and the type's apiPath, then add a
            // page parameter by sort order: 1 gives page=register, 2 gives page=recovery, and any
            // other order leaves the separator with nothing after it.
            if (loginType == LoginType.NT_PASSPORT_WEB || loginType == LoginType.NT_PASSPORT_UPDATE) {
                url = SdkContext.getSettings().host + loginType.apiPath;
                StringBuilder sb = new StringBuilder();
                sb.append(url);
                if (url.contains("?")) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                if (loginType.getSortOrder() == 1) {
                    sb.append("page");
                    sb.append("=");
                    sb.append("register");
                } else if (loginType.getSortOrder() == 2) {
                    sb.append("page");
                    sb.append("=");
                    sb.append("recovery");
                }
                url = sb.toString();
            }
            // A missing session key, device id or URL yields null, so callers must handle a null
            // URL.
            if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(url)) {
                return null;
            }
            return new LoginUrlBuilder.LoginUrlFactory(context, sessionKey, deviceId, originUserId, bindUserId, bindUserToken, scene, url, loginCode).build();
        }

        @Override
        protected ArrayList<NameValue> getParams(Context context) {
            ArrayList<NameValue> params = super.getParams(context);
            // scene must be non-null here; its value is added only when it is non-empty.
            if (!TextUtils.isEmpty(scene.value)) {
                params.add(new NamedValue("scene", scene.value));
            }
            if (scene == LoginScene.BIND_WITH_TICKET) {
                // Ticket binding sends the stats token as bind_ticket together with cb_type 2.
                params.add(new NamedValue("bind_ticket", SdkContext.getPolicy().getStats().getToken()));
                params.add(new NamedValue("cb_type", "2"));
            }
            // Both bind values are required; the anonymous passport upgrade sends them as user_id
            // and token, and every other scene sends them as bind_user_id and bind_user_token.
            if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
                if (LoginScene.PASSPORT_ANONYMOUS_UPDATE == scene) {
                    params.add(new NamedValue("user_id", bindUserId));
                    params.add(new NamedValue("token", bindUserToken));
                } else {
                    params.add(new NamedValue("bind_user_id", bindUserId));
                    params.add(new NamedValue("bind_user_token", bindUserToken));
                }
            }
            if (!TextUtils.isEmpty(originUserId)) {
                params.add(new NamedValue("origin_user_id", originUserId));
            }
            if (!TextUtils.isEmpty(loginCode)) {
                params.add(new NamedValue("login_code", loginCode));
            }
            return params;
        }
    }

    public static class MigrateCodeUrl extends LoginUrlBuilder {

        private LoginUser user;

        private MigrateCodeUrl(Context context, String sessionKey, String deviceId, LoginUser user) {
            // The user id is the account's uid, or null with no account, in which case user_id is
            // omitted.
            super(context, sessionKey, deviceId, user != null ? user.uid : null, "/user_center/migrate_code/generate");
            this.user = user;
        }

        public static String buildUrl(Context context, String sessionKey, String deviceId, LoginUser account) {
            return new MigrateCodeUrl(context, sessionKey, deviceId, account).build();
        }

        @Override
        protected ArrayList<NameValue> getParams(Context context) {
            ArrayList<NameValue> result = new ArrayList<NameValue>();
            if (!TextUtils.isEmpty(deviceId)) {
                result.add(new NamedValue("device_id", deviceId));
            }
            if (!TextUtils.isEmpty(userId)) {
                result.add(new NamedValue("user_id", userId));
            }
            // Same device and user fields as the base, but writable is forced to "0" for a
            // minor-limited user even when the permission is granted.
            boolean ignoreWritePermission = user != null && user.isMinorLimited();
            boolean hasWritePermission = CommonUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            result.add(new NamedValue("writable", hasWritePermission && !ignoreWritePermission ? "1" : "0"));
            return result;
        }
    }

    public static class PasswordManagementUrl extends LoginUrlBuilder {

        private LoginUser user;

        private PasswordManagementUrl(Context context, String sessionKey, String deviceId, LoginUser user) {
            super(context, sessionKey, deviceId, user != null ? user.uid : null, "/user_center/spwd/management");
            this.user = user;
        }

        public static String buildUrl(Context context, String sessionKey, String deviceId, LoginUser account) {
            return new PasswordManagementUrl(context, sessionKey, deviceId, account).build();
        }

        @Override
        protected ArrayList<NameValue> getParams(Context context) {
            ArrayList<NameValue> result = new ArrayList<NameValue>();
            if (!TextUtils.isEmpty(deviceId)) {
                result.add(new NamedValue("device_id", deviceId));
            }
            if (!TextUtils.isEmpty(userId)) {
                result.add(new NamedValue("user_id", userId));
            }
            // This list replaces the base one, so no writable flag is sent; the token is added
            // whenever an account exists, whatever its value.
            if (user != null) {
                result.add(new NamedValue("token", user.token));
            }
            return result;
        }
    }

    public static class KidProtectUrl extends LoginUrlBuilder {

        private LoginUser user;

        private KidProtectUrl(Context context, String sessionKey, String deviceId, LoginUser user) {
            super(context, sessionKey, deviceId, user != null ? user.uid : null, "/api/kid_protect/page/update-info");
            this.user = user;
        }

        public static String buildUrl(Context context, String sessionKey, String deviceId, LoginUser account) {
            return new KidProtectUrl(context, sessionKey, deviceId, account).build();
        }

        @Override
        protected ArrayList<NameValue> getParams(Context context) {
            // Same parameters as the password management page: device_id, user_id and the account
            // token, with no writable flag.
            ArrayList<NameValue> result = new ArrayList<NameValue>();
            if (!TextUtils.isEmpty(deviceId)) {
                result.add(new NamedValue("device_id", deviceId));
            }
            if (!TextUtils.isEmpty(userId)) {
                result.add(new NamedValue("user_id", userId));
            }
            if (user != null) {
                result.add(new NamedValue("token", user.token));
            }
            return result;
        }
    }

    public static class HelpReviewUrl extends LoginUrlBuilder {

        public HelpReviewUrl(Context context, String sessionKey) {
            super(context, sessionKey, null, null, "/api/help/review");
        }

        public static String buildUrl(Context context, String sessionKey) {

            // Without a session key, the bare review page URL on the settings host is returned
            // with no parameters.
            if (TextUtils.isEmpty(sessionKey)) {
                return SdkContext.getSettings().host + "/api/help/review";
            }
            return new HelpReviewUrl(context, sessionKey).build();
        }
    }
}
