/*
 * Builds and parses the server login request. The constructor copies the token, user ID, scene and
 * origin user ID out of the login data. buildParams turns these, plus the device ID, settings and
 * extra parameters, into request fields. parseResponse reads the returned user object into an
 * AccountInfo3 tagged with the login type. The static parseLoginResult methods do that parsing and
 * also accept a raw JSON string.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginQuest extends ApiRequest<AccountInfo3> {

    protected LoginRequestParams loginData;

    private String token;
    private String userId;

    private String deviceId;
    private LoginScene sceneInfo;
    private String originUserId;

    public LoginQuest(String deviceId, LoginRequestParams loginData) {
        // The endpoint path defaults to the account type's apiPath, or to an empty string when
        // there is no login data.
        this(deviceId, loginData, loginData != null ? loginData.accountType.apiPath : "");
    }

    public LoginQuest(String deviceId, LoginRequestParams loginData, String path) {
        super(1, TextUtils.isEmpty(path) ? "" : path);
        this.loginData = loginData;
        // With null login data every copied field stays null, deviceId included.
        if (loginData != null) {
            this.token = loginData.token;
            this.userId = loginData.userId;
            this.sceneInfo = loginData.scene;
            this.deviceId = deviceId;
            this.originUserId = loginData.originUserId;
            Logger3.logDebug("LoginQuest--> LoginData not null ");
        }
        Logger3.logDebug("LoginQuest--> devid:" + this.deviceId);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceId));

        Logger3.logDebug("LoginQuest--> devid:" + deviceId);

        if (loginData != null) {
            // Extra parameters from the login data are added before the SDK's own fields.
            params.addAll(loginData.extraParams);
        }
        // Binding credentials are sent only when the scene requires binding and both the user ID
        // and the token are non-empty. A passport update sends them as user_id and token; other
        // types send them as bind_user_id and bind_user_token.
        if (LoginScene.requiresBinding(sceneInfo) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            if ((loginData != null) && LoginType.NT_PASSPORT_UPDATE == loginData.accountType) {
                params.add(new NamedValue("user_id", userId));
                params.add(new NamedValue("token", token));
            } else {
                params.add(new NamedValue("bind_user_id", userId));
                params.add(new NamedValue("bind_user_token", token));

            }
        }
        if (sceneInfo != null && !TextUtils.isEmpty(sceneInfo.sceneName)) {
            params.add(new NamedValue("scene", sceneInfo.sceneName));
        }

        if (!TextUtils.isEmpty(originUserId)) {
            params.add(new NamedValue("origin_user_id", originUserId));
        }

        String gameIsoCode = SdkContext.getSettings().gameIsoCode;
        if (!TextUtils.isEmpty(gameIsoCode)) {
            params.add(new NamedValue("game_iso_code", gameIsoCode));
        }

        // Both values must be non-empty, otherwise neither field is sent.
        if (loginData != null && !TextUtils.isEmpty(loginData.nickname) && !TextUtils.isEmpty(loginData.region)) {
            params.add(new NamedValue("iso_code", loginData.region));
            params.add(new NamedValue("birthday", loginData.nickname));
        }
        return params;
    }

    @Override
    protected AccountInfo3 parseResponse(Context context, JSONObject json) throws JSONException {
        AccountInfo3 account = parseLoginResult(json);
        // loginData must be set here, because its account type becomes the login platform.
        account.setLoginPlatform(loginData.accountType);
        return account;
    }

    public static AccountInfo3 parseLoginResult(JSONObject json) throws JSONException {
        JSONObject user = ApiRequest.readObject(json, "user");

        JSONArray types = ApiRequest.readArray(user, "bound_account_types");

        ArrayList<LoginType> bound_types = new ArrayList<LoginType>();
        LoginType.UNKNOWN.clearCodes();
        if (types != null) {
            for (int i = 0; i < types.length(); i += 1) {
                LoginType type = LoginType.fromCode(types.getInt(i));
                // Codes that map to UNKNOWN collapse into one entry. The earlier UNKNOWN is
                // removed and re-added at the end, so codes mapping to A, UNKNOWN, B, UNKNOWN give
                // [A, B, UNKNOWN].
                if (LoginType.UNKNOWN == type) {
                    bound_types.remove(LoginType.UNKNOWN);
                    bound_types.add(type);
                } else {
                    bound_types.add(type);
                }
            }
        }

        JSONObject bound_ids_json = ApiRequest.readOptionalObject(user, "bound_account_ids");

        String bound_ids = bound_ids_json != null ? bound_ids_json.toString() : null;


        String confirmMessage = json.optString("confirm_message");
        // Missing flags default to 0, except age_status, which defaults to 2.
        int notifyGuestBind = user.optInt("notify_guest_bind", 0);
        int unknownBindGuide = user.optInt("unknown_bind_guide", 0);
        int minorStatus = user.optInt("minor_status", 0);
        int ageStatus = user.optInt("age_status", 2);
        int needBindEmail = user.optInt("need_bind_email", 0);
        int deviceStatus = user.optInt("device_status", 0);
        String isoCode = user.optString("iso_code", "");

        String restoredTips = json.optString("restore_tips");


        String securityEmail = "";
        // A JSON null security_email leaves the empty string, the same as a missing one.
        if (!user.isNull("security_email")) {
            securityEmail = user.optString("security_email", "");
        }

        // The bound ID map is passed on as its JSON text, or null when absent. The guest-bind
        // prompt flag is the larger of notify_guest_bind and unknown_bind_guide, so 0 and 1 give
        // 1.
        return new AccountInfo3(ApiRequest.readString(user, "id"),
                ApiRequest.readString(user, "account"),
                ApiRequest.readString(user, "login_token"),
                ApiRequest.readString(user, "token"),
                securityEmail,
                confirmMessage,
                bound_ids,
                Math.max(notifyGuestBind, unknownBindGuide),
                bound_types,
                ApiRequest.readBoolean(user, "quick_login_enable"),
                minorStatus,
                isoCode, ageStatus, needBindEmail, deviceStatus)
                .setRegion(restoredTips);
    }

    public static AccountInfo3 parseLoginResult(String jstr) {
        // Empty text, or text that fails to parse, returns null; parse errors are logged.
        if (TextUtils.isEmpty(jstr)) {
            return null;
        }
        try {
            JSONObject json = (JSONObject) new JSONTokener(jstr).nextValue();
            return parseLoginResult(json);
        } catch (final JSONException e) {
            Logger3.logException(e);
            return null;
        }
    }
}
