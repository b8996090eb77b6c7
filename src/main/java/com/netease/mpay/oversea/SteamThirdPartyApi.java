/*
 * Represents the STEAM platform. login and onPrepare both report success at once with a null user
 * id, token and scopes, and buildParams returns null.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.LoginApiBase;

import java.util.ArrayList;

public class SteamThirdPartyApi extends LoginApiBase {

    @Override
    public LoginType getPlatform() {
        return LoginType.STEAM;
    }

    @Override
    public void login(Activity activity, boolean silentLogin) {
        callback.onSuccess(null, null, null);
    }

    @Override
    protected void onPrepare(final Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<NameValue> buildParams(String token, String extraData) {
        return null;
    }
}
