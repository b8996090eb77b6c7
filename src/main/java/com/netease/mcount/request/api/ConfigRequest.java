/*
 * Fetches the upload configuration with a GET to /config. getQueryParams sends app identity,
 * channel and SDK fields, plus every client-info field as a string. fetchConfig runs fetch and
 * turns the response's config object into an UploadConfig through parseConfig. Any failure, from
 * transport to a missing required field, reaches callers as a RequestException.
 */
package com.netease.mcount.request.api;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.LogLevel;
import com.netease.mcount.http.NameValue;
import com.netease.mcount.http.NameValuePair;
import com.netease.mcount.request.RequestException;
import com.netease.mcount.upload.UploadConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest extends BaseRequest {

	public ConfigRequest(Context context, String appKey, String appSecret) {
		super(context, appKey, appSecret);
	}

	private void addClientInfoParams(ArrayList<NameValue> params) {
		JSONObject clientInfo = ClientInfoRequest.buildClientInfo(context);
		Iterator<String> keys = clientInfo.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			// Empty keys are skipped, and each value is read through optString, so a boolean such
			// as root is sent as its text form.
			if (TextUtils.isEmpty(key)) {
				continue;
			}

			String value = clientInfo.optString(key);
			params.add(new NameValuePair(key, value));
		}
	}

	@Override
	protected String getPath() {
		return "/config";
	}

	@Override
	protected int getMethod() {
		return 0;
	}

	@Override
	protected ArrayList<NameValue> getQueryParams() {

		ArrayList<NameValue> params = new ArrayList<NameValue>();
		params.add(new NameValuePair("api_ver", String.valueOf(2)));
		params.add(new NameValuePair("app_key", appKey));
		if (!TextUtils.isEmpty(appConfig.serverHost)) {
			params.add(new NameValuePair("sub_app_key", appConfig.serverHost));
		}
		String sdkVersion = "a1.6.0";
		params.add(new NameValuePair("sdk_version", sdkVersion));

		params.add(new NameValuePair("device_id", deviceId));
		if (!TextUtils.isEmpty(appConfig.uploadPath)) {
			params.add(new NameValuePair("app_unique_id", appConfig.uploadPath));
		}

		// An empty config channel falls back to the APP_CHANNEL property, and the parameter is
		// added in either case; login_channel below follows the same rule with LOGIN_CHANNEL.
		String appChannel = !TextUtils.isEmpty(appConfig.cachePath) ? appConfig.cachePath : ClientLogAgent.getInst().getPropStr("APP_CHANNEL");
		params.add(new NameValuePair("app_channel", appChannel));

		String loginChannel = !TextUtils.isEmpty(appConfig.storageKey) ? appConfig.storageKey : ClientLogAgent.getInst().getPropStr("LOGIN_CHANNEL");
		params.add(new NameValuePair("login_channel", loginChannel));
		// gdpr is always sent as 0.
		int gdpr = 0;
		params.add(new NameValuePair("gdpr", String.valueOf(gdpr)));

		addClientInfoParams(params);

		return params;
	}

	public UploadConfig fetchConfig() throws RequestException {
		try {
			JSONObject json = fetch();
			JSONObject configObject = json.getJSONObject("config");
			return parseConfig(configObject);
		} catch (Exception e) {
			throw new RequestException(e.getMessage());
		}
	}

	private static UploadConfig parseConfig(JSONObject configObject) throws JSONException {
		UploadConfig config = new UploadConfig(2);
		// Fields read with get methods are required and throw JSONException if missing, while the
		// opt reads below fall back to defaults.
		config.enabled = configObject.getBoolean("enabled");
		// The server gives seconds, and multiplying by 1000L widens to long before scaling, so 90
		// becomes 90000 ms without int overflow.
		config.uploadInterval = configObject.getInt("upload_interval") * 1000L;
		config.uploadOnlyWifi = configObject.getBoolean("upload_only_wifi");
		config.uploadBatch = configObject.getInt("upload_batch");
		config.maxCacheItems = configObject.getInt("max_cache_items");
		config.maxItemsPerRound = configObject.getInt("max_items_one_round");
		config.expireTime = configObject.getLong("expire_time");
		config.excludeKeys = new ArrayList<String>();
		JSONArray excludeKeys = configObject.optJSONArray("exclude_keys");
		if (excludeKeys != null) {
			for (int i = 0; i < excludeKeys.length(); i++) {
				String key = excludeKeys.getString(i);
				config.excludeKeys.add(key);
			}
		}
		config.baseTransactionId = configObject.getString("base_transaction_id");
		// An absent log_level defaults to the DISABLED level name, and an absent timestamp
		// defaults to the current time in seconds.
		config.logLevel = configObject.optString("log_level", LogLevel.DISABLED.name());
		config.timestamp = configObject.optLong("timestamp", System.currentTimeMillis() / 1000);
		config.excludeStepPattern = configObject.optString("exclude_step_pattern");
		return config;
	}

}
