/*
 * Base for SDK HTTP requests: subclasses give the path and method, and may override buildBody,
 * getQueryParams and getHeaders. fetch joins the host from the app's ConfigHolder with the path.
 * It sends a GET with query params when getMethod returns 0, and otherwise a POST of the built
 * body, both with 30-second timeouts. A failed HTTP status, a non-zero JSON code, a parse error or
 * a transport error ends as a RequestException.
 */
package com.netease.mcount.request.api;

import android.content.Context;

import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.NetworkInfo2;
import com.netease.mcount.http.HttpFacade;
import com.netease.mcount.http.NameValue;
import com.netease.mcount.http.RequestParams;
import com.netease.mcount.request.RequestException;
import com.netease.mcount.upload.ConfigHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

	protected final String appKey;
	protected final String appSecret;
	protected final String deviceId;
	protected final Context context;

	protected final ConfigHolder appConfig;

	public BaseRequest(Context context, String appKey, String appSecret) {
		this.context = context;
		this.appKey = appKey;
		this.appSecret = appSecret;
		// The device id is looked up once per request object and reused for every parameter set.
		this.deviceId = NetworkInfo2.getUdid(context);

		appConfig = ConfigHolder.getInstance(this.appKey, this.appSecret);
	}

	protected abstract String getPath();

	/**
	 * The three optional config fields are added only when non-null, so absent values leave their
	 * keys out.
	 */
	protected void addCommonParams(JSONObject json) throws JSONException {
		json.put("api_ver", 2);
		json.put("app_key", appKey);
		json.put("device_id", deviceId);

		ConfigHolder holder = ConfigHolder.getInstance(appKey, appSecret);
		if (holder.uploadPath != null) {
			json.put("app_unique_id", holder.uploadPath);
		}
		if (holder.cachePath != null) {
			json.put("app_channel", holder.cachePath);
		}
		if (holder.storageKey != null) {
			json.put("login_channel", holder.storageKey);
		}

		String sdkVersion = "a1.6.0";
		json.put("sdk_version", sdkVersion);
	}

	protected abstract int getMethod();

	protected JSONObject buildBody() {
		// Default for GET requests; POST subclasses override it, since fetch sends whatever this
		// returns.
		return null;
	}

	protected JSONObject fetch() throws RequestException {
		String configHost = appConfig.getFilePath();
		String url = configHost + getPath();
		try {
			HttpFacade.HttpResponse resp;
			if (getMethod() == 0) {
				CommonUtil.logDebugTagged(appKey, appSecret, "fetch: " + url);
				resp = HttpFacade.request(new RequestParams(getMethod(), url, null, getQueryParams()).setRequestTimeout(30000)
						.setReadTimeout(30000));
			} else {
				JSONObject body = buildBody();
				CommonUtil.logDebugTagged(appKey, appSecret, "fetch: " + url + "\n" + body);
				resp = HttpFacade.postJson(url, getHeaders(), body, 30000, 30000);
			}

			CommonUtil.logDebugTagged(appKey, appSecret, "fetch resp: " + new String(resp.content));
			if (!CommonUtil.isSuccessStatus(resp.statusCode)) {
				throw new RequestException();
			}

			JSONObject respJson = new JSONObject(new String(resp.content));
			int code = respJson.getInt("code");
			// Unlike ClientLogRequest, success here means code 0, and the server's description
			// becomes the exception reason.
			if (code != 0) {
				String description = respJson.optString("description");
				throw new RequestException(description);
			}
			return respJson;
		} catch (HttpFacade.HttpException e) {
			throw new RequestException(e.getDescription());
		} catch (Exception e) {
			throw new RequestException(e.getMessage());
		}
	}

	protected ArrayList<NameValue> getQueryParams() {
		// The default of null means no query string for GET requests.
		return null;
	}

	protected HashMap<String, String> getHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-type", "application/x-www-form-urlencoded");
		return headers;
	}

}
