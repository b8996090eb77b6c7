/*
 * Login provider for type PN that signs in nowhere: login and logout both report success to the
 * inherited callback with null values, and buildParams returns null.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.LoginApiBase;

import java.util.ArrayList;

public class PnLoginApi extends LoginApiBase {

    @Override
    public LoginType getPlatform() {
        return LoginType.PN;
    }

    @Override
    public void login(Activity activity, boolean silent) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public void logout(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<NameValue> buildParams(String accessToken, String refreshToken) {
        return null;
    }
}
