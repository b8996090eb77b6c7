package com.netease.mpay.oversea;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an ApiRequest to the account server at SdkContext's host: its own parameters, the extra ones, the base ones
 * (game, device) and the task's user parameters, with the device's System-Info header. An answer of 400 or more, or
 * one that can't be read, becomes an ErrorCodes with the server's code, whose AlertInfo has that code mapped by ErrorCodes
 * and the server's reason; otherwise the request reads the JSON.
 */
public class RequestExecutor<T> {
    private static final int TIMEOUT_MILLIS = 15000;

    private final Activity activity;
    private final BaseRequestTask.LoginContext context;

    public RequestExecutor(Activity activity, String appId, BaseRequestTask.LoginContext context) {
        this.activity = activity;
        this.context = context;
    }

    public T execute(ApiRequest<T> request) throws ApiException2 {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        ArrayList<NameValue> own = request.buildParams(activity);
        if (own != null) {
            params.addAll(own);
        }
        params.addAll(request.buildExtraParams(activity));
        params.addAll(request.buildBaseParams(activity));
        if (context != null && request.isAuthRequired()) {
            params.addAll(context.userParams);
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        AppInfo helper = SdkContext.getInstance().getHelper();
        if (helper != null) {
            NameValue systemInfo = helper.buildSystemInfo();
            headers.put(systemInfo.getName(), systemInfo.getValue());
        }

        ResponseData response;
        try {
            response = ApiCaller.request(request.method, request.getUrl(), headers, null, params, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
        } catch (Exception e) {
            Logger3.logDebug("request " + request.path + " failed: " + e);
            throw new ApiException2(new AlertInfo(MpayLoginCallback.ERR_NETWORK, e.getMessage()));
        }
        JSONObject json;
        try {
            json = new JSONObject(response.body == null ? "{}" : new String(response.body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new ApiException2(new AlertInfo(MpayLoginCallback.ERR_NETWORK, "unreadable answer from " + request.path));
        }
        if (response.code >= 400) {
            int serverCode = json.optInt("code", response.code);
            throw new ErrorCodes(serverCode, new AlertInfo(ErrorCodes.toErrorCode(serverCode), json.optString("reason", null)));
        }
        try {
            return request.parseResponse(activity, json);
        } catch (JSONException e) {
            throw new ApiException2(new AlertInfo(MpayLoginCallback.ERR_NETWORK, e.getMessage()));
        }
    }

    public T call(ApiRequest<T> request) throws ApiException2 {
        return execute(request);
    }
}
