/*
 * PSN login provider that needs no user interaction. Both login and startLogin report success at
 * once through the inherited callback with all-null values, and buildParams returns null, so no
 * extra parameters are supplied.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.LoginApiBase;

import java.util.ArrayList;

public class PsnThirdPartyProvider extends LoginApiBase {

    @Override
    public LoginType getPlatform() {
        return LoginType.PSN;
    }

    @Override
    public void login(Activity activity, boolean isFirstLaunchGame) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public void startLogin(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<NameValue> buildParams(String result, String identifier) {
        return null;
    }
}
