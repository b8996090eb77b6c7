/*
 * Reports device details to the /client_info endpoint by POST. buildClientInfo collects OS,
 * display, locale, font and user-agent values from DeviceInfo2 into a JSON object. ConfigRequest
 * also reuses that object as query parameters.
 */
package com.netease.mcount.request.api;

import android.content.Context;

import com.netease.mcount.util.CipherUtil;
import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.DeviceInfo2;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfoRequest extends BaseRequest {

	public static JSONObject buildClientInfo(Context context) {
		JSONObject clientInfo = new JSONObject();

		try {
			clientInfo.put("os", DeviceInfo2.getPlatform());
			clientInfo.put("os_version", DeviceInfo2.getOsVersion());
			clientInfo.put("resolution", DeviceInfo2.getResolution(context));
			clientInfo.put("brand", DeviceInfo2.getBrand());
			clientInfo.put("device_model", DeviceInfo2.getModel());
			clientInfo.put("root", DeviceInfo2.isRooted());
			clientInfo.put("os_language", DeviceInfo2.getLanguageTag());
			clientInfo.put("app_language", DeviceInfo2.getLocale());
			clientInfo.put("font", DeviceInfo2.getFont(context));
			clientInfo.put("font_size", DeviceInfo2.getFontScale());
			clientInfo.put("ua", DeviceInfo2.getUserAgent(context));
			clientInfo.put("dpi", DeviceInfo2.getDensity(context));
		} catch (JSONException e) {
			CommonUtil.logThrowable(e);
		}
		return clientInfo;
	}

	@Override
	protected String getPath() {
		return "/client_info";
	}

	@Override
	protected int getMethod() {
		return 1;
	}

	@Override
	protected JSONObject buildBody() {
		JSONObject body = new JSONObject();
		try {
			// Common params go in as plain fields, while the device details are encrypted into a
			// single string field.
			addCommonParams(body);

			JSONObject clientInfo = buildClientInfo(context);
			CommonUtil.logDebugTagged(appKey, appSecret, "postClientInfo : clientInfo = " + clientInfo);
			body.put("client_info", CipherUtil.encrypt(clientInfo.toString()));
		} catch (JSONException e) {
			CommonUtil.logThrowable(e);
		}
		return body;
	}

	protected ClientInfoRequest() {
		super(null, null, null);
	}

}
