/*
 * Login API for the UNKNOWN platform that completes immediately. Both login and startLogin report
 * success with three null values through the inherited callback, and buildParams returns null
 * instead of a parameter list.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.LoginApiBase;

import java.util.ArrayList;

public class UnknownChannelApi extends LoginApiBase {

    @Override
    public void login(Activity activity, boolean silent) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.UNKNOWN;
    }

    @Override
    public void startLogin(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<NameValue> buildParams(String credentials, String credentialsSecret) {
        return null;
    }
}
