/*
 * Fetches a user-center tab configuration for one account, then starts background loads for every
 * URL in the policy's token list and empties that list.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class AccountLoginTask3 extends BaseRequestTask<PlatformConfig> {
    private LoginUser account;

    public AccountLoginTask3(Activity activity, String gameId, LoginUser account, ResultCallback2<PlatformConfig> callback) {
        super(activity, gameId, account != null ? account.uid : null, callback);
        this.account = account;
    }

    @Override
    protected PlatformConfig requestData(LoginContext context) throws ApiException2 {
        PlatformConfig config = new RequestExecutor<PlatformConfig>(activity, appId, context).execute(
                new UserCenterTabConfigRequest(context.fetchDevice().sessionId, account));

        for(String url: SdkContext.getPolicy().getTokens()) {
            try {
                // Any throwable is swallowed, so one bad URL neither stops the remaining loads nor
                // loses the fetched config.
                BitmapLoader.getInstance().loadAsync(url);
            } catch (Throwable e) {}
        }
        SdkContext.getPolicy().getTokens().clear();
        return config;
    }
}
