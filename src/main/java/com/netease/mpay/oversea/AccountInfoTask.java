/*
 * Fetches TokenData for an account by sending a SecurityEmailTicketRequest through
 * RequestExecutor. The request is built from the account, session token and channel, plus the
 * device session id from the LoginContext. setParams must be called before the task runs, because
 * requestData reads only the fields that setParams assigns.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class AccountInfoTask extends BaseRequestTask<TokenData> {

    private String account;
    private String channel;
    private String sessionToken;

    public AccountInfoTask(Activity activity, String appId, String channel, ResultCallback2<TokenData> callback) {
        super(activity, appId, channel, callback);
    }

    /**
     * Returns this so it can be chained after the constructor. The channel field is assigned only
     * here, separately from the channel passed to the superclass.
     */
    public AccountInfoTask setParams(String account, String sessionToken, String channel) {
        this.account = account;
        this.sessionToken = sessionToken;
        this.channel = channel;
        return this;
    }

    @Override
    protected TokenData requestData(LoginContext ctx) throws ApiException2 {
        return new RequestExecutor<TokenData>(activity, appId, ctx).execute(
                new SecurityEmailTicketRequest(channel, ctx.fetchDevice().sessionId,account,sessionToken));
    }
}
