/*
 * Queries the server for a list of strings. The query uses the device session id together with the
 * session id and login type from the given LoginInfo.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import java.util.ArrayList;

public class StringListTask extends BaseRequestTask<ArrayList<String>> {
    private LoginInfo params;

    public StringListTask(Activity activity, String appId, LoginInfo params, ResultCallback2<ArrayList<String>> callback) {
        super(activity, appId, null, callback);
        this.params = params;
    }

    @Override
    protected ArrayList<String> requestData(LoginContext ctx) throws ApiException2 {
        SerializedBundle device = ctx.fetchDevice();
        return new RequestExecutor<ArrayList<String>>(activity, appId, ctx)
                .execute(new AccountLinkQueryRequest(device.sessionId, params.sessionId, params.loginType));
    }
}
