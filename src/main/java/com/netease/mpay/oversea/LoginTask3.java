/*
 * Sends a GuestLoginRequest that carries the device session id from the login context. That id is
 * also kept as userToken, and the parsed account info is returned.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class LoginTask3 extends LoginTask {
    public LoginTask3(Activity context, LoginRequestParams params, ResultCallback4 callback) {
        super(context, SdkContext.getInstance().getGameId(), params, false, callback);
    }

    @Override
    protected AccountInfo3 requestToken(final BaseRequestTask.LoginContext loginContext) throws ApiException2 {
        userToken = loginContext.fetchDevice().sessionId;
        return new RequestExecutor<AccountInfo3>(activity, appId, loginContext).execute(new GuestLoginRequest(userToken));
    }
}
