/*
 * Login channel of type INHERIT that performs no third-party sign-in. Both login entry points
 * report success at once with null values, and it supplies no request parameters.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.LoginApiBase;

import java.util.ArrayList;

public class DefaultThirdPartyApi extends LoginApiBase {
    @Override
    public LoginType getPlatform() {
        return LoginType.INHERIT;
    }

    @Override
    public void login(Activity activity, boolean silent) {
        // The inherited callback must be set before this is called; silent changes nothing.
        this.callback.onSuccess(null,null, null);
    }

    @Override
    public void startLogin(Activity activity) {
        this.callback.onSuccess(null,null, null);
    }

    @Override
    public ArrayList<NameValue> buildParams(String productId, String channelId) {
        // Callers get null here, not an empty list.
        return null;
    }
}
