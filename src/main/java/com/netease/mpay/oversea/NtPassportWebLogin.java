/*
 * Serves the LoginType.NT_PASSPORT_WEB platform without any user interface. Both login entry
 * points pass three nulls to the inherited callback and ignore the silent flag, so callers receive
 * no token or user data from it.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.LoginApiBase;

import java.util.ArrayList;

/**
 * NT passport web platform login api; reports success right away.
 */
public class NtPassportWebLogin extends LoginApiBase {

    @Override
    public LoginType getPlatform() {
        return LoginType.NT_PASSPORT_WEB;
    }

    @Override
    public void startLogin(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<NameValue> buildParams(String oauth, String oauth_token_secret) {
        // No request parameters are built for this platform; callers get null rather than a list.
        return null;
    }

    @Override
    public void login(Activity activity, boolean silent) {
        callback.onSuccess(null, null, null);
    }
}
