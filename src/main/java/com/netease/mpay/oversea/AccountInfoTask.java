package com.netease.mpay.oversea;

import android.app.Activity;

public class AccountInfoTask extends LoginFlow<AccountResult> {

    private String account;
    private String channel;
    private String sessionToken;

    public AccountInfoTask(Activity activity, String appId, String channel, ResultCallback2<AccountResult> callback) {
        super(activity, appId, channel, callback);
    }

    public AccountInfoTask setParams(String account, String sessionToken, String channel) {
        this.account = account;
        this.sessionToken = sessionToken;
        this.channel = channel;
        return this;
    }

    @Override
    protected AccountResult requestData(LoginContext ctx) throws ApiException2 {
        return new ApiCall<AccountResult>(activity, appId, ctx).execute(
                new SecurityEmailTicketRequest(channel, ctx.fetchDevice().sessionId,account,sessionToken));
    }
}
