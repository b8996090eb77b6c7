/*
 * Holds the parameters for one login request: a request id, the login type and the transmission
 * login data. The type field is set to 10 in the constructor. An optional extra login type can be
 * attached by chaining withExtraType.
 */
package com.netease.mpay.oversea;

import com.netease.mpay.oversea.ui.TransmissionData;

public class LoginParams extends JsonModel {
    private final int requestId;
    private final LoginType loginType;
    private final TransmissionData.LoginData loginData;
    private LoginType extraType = null;
    private boolean hasExtraType = false;

    public LoginParams(int requestId, LoginType loginType, TransmissionData.LoginData loginData) {
        this.type = 10;
        this.loginType = loginType;
        this.loginData = loginData;
        this.requestId = requestId;
    }

    public LoginParams withExtraType(LoginType ext) {
        // A null argument is ignored, so hasExtraType becomes true only after a non-null type is
        // given, and it never resets.
        if (ext != null) {
            extraType = ext;
            hasExtraType = true;
        }
        return this;
    }

    public int getRequestId() {
        return requestId;
    }

    public TransmissionData.LoginData getLoginData() {
        return loginData;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public LoginType getExtraType() {
        return extraType;
    }

    public boolean hasExtraType() {
        return hasExtraType;
    }
}
