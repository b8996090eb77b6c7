/*
 * Login task for the current game that gets its account info by running a MigrateAccountRequest
 * with a ticket, instead of a normal token request.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class MigrateAccountTask extends LoginTask {
    private String ticket;

    public MigrateAccountTask(Activity activity, LoginRequestParams loginParams, String ticket,
                              ResultCallback4 callback) {
        // The game id comes from the SdkContext singleton rather than from the caller.
        super(activity, SdkContext.getInstance().getGameId(), loginParams, true, callback);
        this.ticket = ticket;
    }

    @Override
    protected AccountInfo3 requestToken(BaseRequestTask.LoginContext requestContext) throws ApiException2 {
        // The inherited userToken fills the request's device-id argument, so it is what is sent as
        // "device_id".
        return new RequestExecutor<AccountInfo3>(activity, appId, requestContext)
                .execute(new MigrateAccountRequest(userToken, ticket, loginParams));
    }
}
