/*
 * Requests device info for a device id and turns the response's device object into a RawPayload
 * holding the device uuid and the decoded encryption key bytes.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EncKeyRequest extends ApiRequest<RawPayload> {

	private String deviceId;

	public EncKeyRequest(String deviceId) {
		super(1, "/api/devices/info");
		this.deviceId = deviceId;
	}

	@Override
	protected RawPayload parseResponse(Context context, JSONObject response)
			throws JSONException {
		RawPayload data = new RawPayload();
		JSONObject device = ApiRequest.getJsonObject(response, "device");
		// The uuid is kept in the mimeType field.
		data.mimeType = ApiRequest.getStringValue(device, "uuid");
		String enc_key = ApiRequest.getStringValue(device, "enc_key");
		// With no key in the response, the payload holds the bytes of the string "0" instead of
		// decoded hex.
		if(TextUtils.isEmpty(enc_key)){
			data.data = "0".getBytes();
		}else{
			data.data = CryptoUtils.hexToBytes(enc_key);
		}
		return data;
	}

	@Override
	protected ArrayList<NameValue> buildParams(Context context) {
		ArrayList<NameValue> params = new ArrayList<NameValue>();
		params.add(new NamedValue("device_id", deviceId));
		return params;
	}
}
