/*
 * Request task that asks the server for a login code for one account type and yields a
 * TokenResponse.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class AccountTask2 extends BaseRequestTask<TokenResponse> {

    private LoginType account;

    public AccountTask2(Activity activity, String appId, LoginType account, ResultCallback2 callback) {
        super(activity, appId, null, callback);
        this.account = account;
    }

    @Override
    protected TokenResponse requestData(BaseRequestTask.LoginContext loginContext) throws ApiException2 {
        // Sends the device session id from the login context together with the stored account
        // type.
        return new RequestExecutor<TokenResponse>(activity, appId, loginContext).execute(new LoginCodeRequest(loginContext.fetchDevice().sessionId, account));
    }
}
