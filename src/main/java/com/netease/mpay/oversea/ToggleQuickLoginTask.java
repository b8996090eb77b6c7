/*
 * Asks the server to switch one user's quick login on or off. requestData sends a
 * QuickLoginUpdateRequest with the device's session id, the user id, the token and the flag
 * through a RequestExecutor, which adds the context's user parameters when the request needs auth.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

/** Turns the current user's quick login on or off on the server. */
public class ToggleQuickLoginTask extends BaseRequestTask<TokenData> {
    private final String userId, token;
    private final boolean enable;

    public ToggleQuickLoginTask(Activity activity, String appId, String userId, String token, boolean enable,
                                ResultCallback2<TokenData> callback) {
        super(activity, appId, userId, callback);
        this.userId = userId;
        this.token = token;
        this.enable = enable;
    }

    @Override
    protected TokenData requestData(LoginContext ctx) throws ApiException2 {
        return new RequestExecutor<TokenData>(activity, appId, ctx)
                .execute(new QuickLoginUpdateRequest(ctx.fetchDevice().sessionId, userId, token, enable));
    }
}
