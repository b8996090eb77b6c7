/*
 * Asks the server to generate a login code for a device and account type, and returns the code
 * together with the login page URL.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginCodeRequest extends ApiRequest<TokenResponse> {

	public LoginCodeRequest(String deviceId,LoginType id) {
		super(1, "/api/users/login/v2/login_code/generate");
        this.deviceId = deviceId;
		this.accountType = id;
	}

    String deviceId;
	LoginType accountType;// 账号类型 @see LoginType

	@Override
	protected TokenResponse parseResponse(Context context, JSONObject object) {
        // Reads login_code and login_url and wraps them, code first, in a TokenResponse.
        String loginCode = optString(object,"login_code");
        String loginPageUrl = optString(object,"login_url");
        TokenResponse tokenResponse = new TokenResponse(loginCode,loginPageUrl);
        return tokenResponse;
	}

	@Override
	protected ArrayList<NameValue> buildParams(Context context) {
		ArrayList<NameValue> params = new ArrayList<NameValue>();
		params.add(new NamedValue("device_id", deviceId));
		params.add(new NamedValue("package_name",context.getPackageName()));
		// Sends the account type as its numeric code in decimal text; a null accountType fails
		// here.
		params.add(new NamedValue("account_type", "" + accountType.getCode()));

		return params;
	}

}
