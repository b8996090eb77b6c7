/*
 * Builds the bind-skip login request from a device id and LoginRequestParams, and turns the
 * response's user object into an AccountInfo3. Params come from the device id, the login data's
 * extra params, the scene, the origin user and a bind ticket. Parsing collapses unknown bound
 * account types into a single entry.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindSkipRequest extends ApiRequest<AccountInfo3> {
	private LoginScene scene;
	private String deviceId;
	private String originUserId;

	protected LoginRequestParams loginData;

	/**
	 * deviceId is stored only when data is non-null, so null data leaves device_id null in the
	 * params.
	 */
	public BindSkipRequest(String deviceId, LoginRequestParams data) {
		super(1, "/api/users/login/v2/nt_passport/bind/skip");

		this.loginData = data;
		if (data != null) {
			this.scene = data.scene;
			this.deviceId = deviceId;
			this.originUserId = data.originUserId;
			Logger3.logDebug("LoginQuest--> LoginData not null ");
		}
		Logger3.logDebug("LoginQuest--> devid:"+this.deviceId);

	}

	@Override
	protected AccountInfo3 parseResponse(Context context, JSONObject object) throws JSONException {
		AccountInfo3 loginInfo = parseUser(object);
		// Applied after parseUser has set the region from restore_tips, so the login data's region
		// is the last value set.
		loginInfo.setRegion(this.loginData.region);
		return loginInfo;
	}

	@Override
	protected ArrayList<NameValue> buildParams(Context context) {
		ArrayList<NameValue> params = new ArrayList<NameValue>();
		params.add(new NamedValue("device_id", this.deviceId));
		Logger3.logDebug("LoginQuest--> devid:"+this.deviceId);
		if (this.loginData != null) {
			params.addAll(this.loginData.extraParams);
		}
		if (this.scene != null && !TextUtils.isEmpty(this.scene.sceneName)) {
			params.add(new NamedValue("scene", this.scene.sceneName));
		}
		if(!TextUtils.isEmpty(this.originUserId)) {
			params.add(new NamedValue("origin_user_id", this.originUserId));
		}
		String token = SdkContext.getPolicy().getStats().getToken();
		// bind_ticket is sent only in the BIND_WITH_TICKET scene and only when the stored token is
		// non-empty.
		if(LoginScene.BIND_WITH_TICKET == this.loginData.scene && !TextUtils.isEmpty(token)) {
			params.add(new NamedValue("bind_ticket", token));
		}
		return params;
	}

	private static AccountInfo3 parseUser(JSONObject object) throws JSONException {
		JSONObject account = getObject(object, "user");
		JSONArray accountTypes = getArray(account, "bound_account_types");
		ArrayList<LoginType> boundTypes = new ArrayList<LoginType>();
		// Clears the codes held on the shared UNKNOWN constant before fromCode runs for this
		// response.
		LoginType.UNKNOWN.clearCodes();
		if (accountTypes != null) {
			for (int index = 0; index < accountTypes.length(); index++) {
				LoginType type = LoginType.fromCode(accountTypes.getInt(index));
				// Keeps a single UNKNOWN, moved to the position of the last unknown code: codes
				// for A, unknown, B, unknown give [A, B, UNKNOWN].
				if (LoginType.UNKNOWN == type) {
					boundTypes.remove(LoginType.UNKNOWN);
					boundTypes.add(type);
				} else {
					boundTypes.add(type);
				}
			}
		}
		JSONObject boundInfo = getOptObject(account, "bound_account_ids");
		// Bound ids are passed on as raw JSON text, or null when the field is absent.
		String boundAccountId = boundInfo != null ? boundInfo.toString() : null;
		String railCodeMessage = object.optString("confirm_message");
		// Missing flags default to 0 and a missing age_status defaults to 2; Math.max below passes
		// the larger guide flag, so either one turns the prompt on.
		int notifyGuest = account.optInt("notify_guest_bind", 0);
		int lveBindGuide = account.optInt("unknown_bind_guide", 0);
		int minorStatus = account.optInt("minor_status", 0);
		int ageStatus = account.optInt("age_status", 2);
		int needSecureEmail = account.optInt("need_bind_email", 0);
		int deviceStatus = account.optInt("device_status", 0);
		String isoCode = account.optString("iso_code", "");
		String region = object.optString("restore_tips");
		String secureEmail = "";
		// A JSON null security_email becomes an empty string rather than the text "null".
		if (!account.isNull("security_email")) {
			secureEmail = account.optString("security_email", "");
		}
		return new AccountInfo3(
				getString(account, "id"), getString(account, "account"), getString(account, "login_token"),
				getString(account, "token"), secureEmail, railCodeMessage, boundAccountId, Math.max(notifyGuest, lveBindGuide),
				boundTypes, getBoolean(account, "quick_login_enable"),minorStatus, isoCode, ageStatus,needSecureEmail,deviceStatus).setRegion(region);
	}
}
