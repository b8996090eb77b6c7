/*
 * Builds and runs a SendEmailCodeRequest for the current game, carrying a token, scene, operation
 * mode and an optional account and password. Callers construct the task, pick a mode through the
 * fluent setters, and the base task later calls requestData, which reads the device session id
 * from the login context and executes the request.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class AccountLoginTask2 extends BaseRequestTask<TokenData> {
    private String account;
    private String password;
    /**
     * Stays 0 until setAccount or one of the use*Mode methods assigns an operation type.
     */
    private int mode;
    private String token;
    private LoginScene scene;
    private boolean checkOnly;

    public AccountLoginTask2(Activity activity, String token, LoginScene scene, boolean checkOnly, ResultCallback2<TokenData> callback) {
        super(activity, SdkContext.getInstance().getGameId(), "", callback);
        this.token = token;
        this.scene = scene;
        this.checkOnly = checkOnly;
    }

    /**
     * Also switches mode to password reset, so any other mode has to be chosen after this call;
     * calling setAccount after useSignupMode puts the mode back to reset.
     */
    public AccountLoginTask2 setAccount(String account, String password) {
        mode = SendEmailCodeRequest.getOpTypeResetPassword();
        this.account = account;
        this.password = password;
        return this;
    }

    @Override
    protected TokenData requestData(LoginContext ctx) throws ApiException2 {
        SerializedBundle device = ctx.fetchDevice();
        String deviceId = device.sessionId;
        ctx.firstOpen = checkOnly;
        return new RequestExecutor<TokenData>(activity, appId, ctx)
                .execute(new SendEmailCodeRequest(deviceId, token, mode, account, password, scene));
    }

    public AccountLoginTask2 useSignupMode() {
        this.mode = SendEmailCodeRequest.getOpTypeSignup();
        return this;
    }

    public AccountLoginTask2 usePasswordResetMode() {
        this.mode = SendEmailCodeRequest.getOpTypeResetPassword();
        return this;
    }

    public AccountLoginTask2 useVerifyMode() {
        this.mode = SendEmailCodeRequest.getOpTypeVerify();
        return this;
    }
}
