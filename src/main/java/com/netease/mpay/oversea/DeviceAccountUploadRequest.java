/*
 * Request to /api/devices/daud that sends the device id, two codes from the SDK helper and the
 * account list from loginData. The list is serialised to a JSON array, encrypted by CipherUtils
 * with bundle.payload, and hex-encoded into a single parameter.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

public class DeviceAccountUploadRequest extends ApiRequest<Void> {

    private final SerializedBundle bundle;
    private final ExLoginData loginData;

    public DeviceAccountUploadRequest(SerializedBundle bundle, ExLoginData loginData) {
        super(1, "/api/devices/daud");
        this.bundle = bundle;
        this.loginData = loginData;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        final ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NamedValue("device_id", bundle.sessionId));
        params.add(new NamedValue("ext_ci", SdkContext.getInstance().getHelper().getExtCi()));
        params.add(new NamedValue("ci_code", SdkContext.getInstance().getHelper().getCiCode()));

        // 帐号列表加密后上传
        final String encodedHex = CryptoUtils.bytesToHex(CipherUtils.encrypt(ExLoginDataUtil.toJsonArray(loginData.infos).toString().getBytes(), bundle.payload));
        params.add(new NamedValue("account_list", encodedHex));

        return params;
    }

}
