/*
 * Request task that exchanges a ticket for token data through a security email code request.
 * useModeOne or useModeTwo has to be called before it runs; otherwise the mode stays 0 and the
 * ticket null.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class SwitchAccountRequest extends BaseRequestTask<TokenData> {

    private String ticket;
    private String channel;
    private String extra;
    private int loginMode;

    public SwitchAccountRequest(Activity activity, String appId, String channel, String extra, BaseLoginHandler<TokenData> callback) {
        super(activity, appId, channel, callback);
        this.channel = channel;
        this.extra = extra;
    }

    public SwitchAccountRequest useModeOne(String ticket) {
        this.ticket = ticket;
        this.loginMode = 1;
        return this;
    }

    public SwitchAccountRequest useModeTwo(String ticket) {
        this.ticket = ticket;
        this.loginMode = 2;
        return this;
    }

    @Override
    protected TokenData requestData(LoginContext loginContext) throws ApiException2 {
        RequestExecutor call = new RequestExecutor(activity, appId, loginContext);
        // Passes mode, ticket, the device session id, channel and extra to the request; the
        // executor is raw, so the result is cast.
        return (TokenData)call.execute(new SecurityEmailCodeRequest(loginMode, ticket, loginContext.fetchDevice().sessionId, channel, extra));
    }
}
