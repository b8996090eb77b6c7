/*
 * Runs the normal login flow with bind-skip turned on, and gets the account by sending a bind-skip
 * request built from the user token and login parameters through a request executor.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class AutoLoginTask extends LoginTask {

    public AutoLoginTask(Activity activity, String app, LoginRequestParams loginParams, boolean isCallback, ResultCallback4 callback) {
        super(activity, app, loginParams, isCallback, callback);
        bindSkipEnabled = true;
    }

    @Override
    protected AccountInfo3 requestToken(LoginContext context) throws ApiException2 {
        return new RequestExecutor<AccountInfo3>(activity, appId, context).call(new BindSkipRequest(userToken, loginParams));
    }
}
