package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.LoginApiBase;

import java.util.HashSet;

/** The token channel: the saved token is the credential, so there is no provider step before the server's login. */
public class TokenApi extends LoginApiBase {
    @Override
    public LoginType getPlatform() {
        return LoginType.TOKEN;
    }

    @Override
    public void login(Activity activity, boolean silent) {
        callback.onSuccess("", "", new HashSet<String>());
    }
}
