/*
 * Switches the stored current login to loginMode 0, then requests a trust-login entry token for
 * its uid and token and returns the TokenData.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class PassportLoginTask3 extends BaseRequestTask<TokenData> {

    public PassportLoginTask3(Activity activity, ResultCallback2<TokenData> callback) {
        super(activity, SdkContext.getInstance().getGameId(), null, callback);
    }

    @Override
    protected TokenData requestData(LoginContext context) throws ApiException2 {
        LoginUser info = new ServiceFactory(activity, SdkContext.getInstance().getGameId())
                .getLoginService().getCurrentLogin();
        // Saved before the request is sent, so the stored login keeps loginMode 0 even if the
        // request fails.
        info.loginMode = 0;
        new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().saveLogin(info);
        RequestExecutor<TokenData> executor = new RequestExecutor<>(activity, appId, context);

        ApiRequest<TokenData> request = new TrustLoginEntryRequest(context.fetchDevice().sessionId,
                info.uid, info.token);

        TokenData accountResult = executor.execute(request);
        return accountResult;
    }
}
