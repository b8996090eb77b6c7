/*
 * Sends an account name and password, with a login mode and a scene, to the server and returns the
 * TokenData that RequestExecutor parses from the reply. Callers pick the mode with useQuickMode or
 * useNormalMode before the task runs, because requestData reads it when it builds the request.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class AccountLoginTask5 extends BaseRequestTask<TokenData> {

    private String account;
    private String password;
    private LoginScene extraData;
    /**
     * Stays 0 unless one of the mode setters runs before the request is built.
     */
    private int loginMode;

    public AccountLoginTask5(Activity activity, String username, String password, LoginScene extraData, ResultCallback2<TokenData> callback) {
        super(activity, SdkContext.getInstance().getGameId(), "", callback);
        this.account = username;
        this.password = password;
        this.extraData = extraData;
    }

    @Override
    protected TokenData requestData(BaseRequestTask.LoginContext context) throws ApiException2 {
        String deviceId = context.fetchDevice().sessionId;
        UpdatePasswordRequest params = new UpdatePasswordRequest(
                deviceId,
                this.account,
                this.password,
                this.loginMode,
                this.extraData);
        RequestExecutor<TokenData> executor = new RequestExecutor<>(activity, appId, context);
        return executor.execute(params);
    }

    /**
     * Returns this so the mode can be chained onto the constructor call.
     */
    public AccountLoginTask5 useQuickMode() {
        this.loginMode = UpdatePasswordRequest.getTypeBindEmail();
        return this;
    }

    public AccountLoginTask5 useNormalMode() {
        this.loginMode = UpdatePasswordRequest.getTypeVerifyEmail();
        return this;
    }
}
