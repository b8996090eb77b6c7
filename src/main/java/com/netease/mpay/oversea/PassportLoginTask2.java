/*
 * Runs a passport login request in one of several numbered modes and then refreshes the stored
 * login user. The caller picks a mode and credentials through one of the chained setters before
 * the task runs; if none is called, the mode is 0 and account and password are null. requestData
 * sends a SecurityEmailVerifyRequest with the mode, the credentials, the device session id, the
 * uid and the extra info. saveLoginResult then rewrites the saved login with the returned detail
 * and any profile fetched.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

public class PassportLoginTask2 extends BaseRequestTask<ResultInfo2> {

    private String extraInfo;
    private String uid;

    private String account;
    private String password;
    private int loginMode;

    public PassportLoginTask2(Activity ctx, String curSdkUid, String uid, String extraInfo, BaseLoginHandler<ResultInfo2> loginHandler) {
        super(ctx, curSdkUid, uid, loginHandler);
        this.uid = uid;
        this.extraInfo = extraInfo;
    }

    /**
     * Each setter overwrites account, password and loginMode together and returns this for
     * chaining, so only the last one called before the request takes effect. The two token setters
     * set the account to an empty string.
     */
    public PassportLoginTask2 setLoginCredentials(String account, String password){
        this.account = account;

        this.password = password;
        this.loginMode = 1;

        return this;
    }

    public PassportLoginTask2 setTokenOnly(String password){
        this.account = "";

        this.password = password;
        this.loginMode = 3;

        return this;
    }


    public PassportLoginTask2 setCredentialsMode10(String account, String password){
        this.account = account;

        this.password = password;
        this.loginMode = 10;

        return this;
    }


    public PassportLoginTask2 setCredentialsMode9(String account, String password){
        this.account = account;

        this.password = password;
        this.loginMode = 9;

        return this;
    }


    public PassportLoginTask2 setCredentialsMode11(String account, String password){
        this.account = account;

        this.password = password;
        this.loginMode = 11;

        return this;
    }

    public PassportLoginTask2 setCredentialsMode2(String account, String password){
        this.account = account;

        this.password = password;
        this.loginMode = 2;

        return this;
    }

    public PassportLoginTask2 setTokenLogin(String password){
        this.account = "";

        this.password = password;
        this.loginMode = 5;

        return this;
    }

    public PassportLoginTask2 setCredentialsMode8(String account, String password){
        this.account = account;

        this.password = password;
        this.loginMode = 8;

        return this;
    }

    @Override
    protected ResultInfo2 requestData(BaseRequestTask.LoginContext ctx) throws ApiException2 {

        ResultInfo2 result = new RequestExecutor<ResultInfo2>(
                this.activity, this.appId, ctx)
                .execute(new SecurityEmailVerifyRequest(
                        this.loginMode,
                        account,
                        password,
                        ctx.fetchDevice().sessionId,
                        uid,
                        extraInfo));

        // The result is saved before it is returned, so a failure in saveLoginResult surfaces as
        // an ApiException2 from requestData instead of a result.
        saveLoginResult(ctx,result);

        return result;
    }

    /**
     * 保存登录结果
     */
    private void saveLoginResult(BaseRequestTask.LoginContext ctx, ResultInfo2 result) throws ApiException2 {
        ServiceFactory factory = new ServiceFactory(this.activity, this.appId);
        LoginManager2 loginService = factory.getLoginService();
        LoginUser loginInfo = loginService.getLoginInfo();

        // With no current login user there is nothing to update, so the task fails with an
        // AlertInfo carrying code 10018.
        if (loginInfo == null){
            // 错误场景
            throw new ApiException2(new AlertInfo(10018,null));
        }

        // The saved login is rewritten only when it belongs to this task's uid or the response
        // carries a non-empty detail; otherwise it is left untouched.
        if (loginInfo.uid.equals(uid) || !TextUtils.isEmpty(result.detail)) {
            // Profile fields are refreshed only when the saved user has a token. Any error from
            // the user-info request is swallowed, so the profile values already stored are kept
            // and saving continues.
            if (!TextUtils.isEmpty(loginInfo.token))
                try {
                    String realNameToken = ctx.fetchDevice().sessionId;
                    AccountInfo2 accountInfo2 = new RequestExecutor<AccountInfo2>(
                            PassportLoginTask2.this.activity,PassportLoginTask2.this.appId,ctx)
                            .execute(new UserInfoRequest(realNameToken,loginInfo.uid, loginInfo.token));

                    loginInfo.profileName = accountInfo2.profileName;
                    loginInfo.profileAccount = accountInfo2.profileAccount;
                    loginInfo.profileData = accountInfo2.profileData;
                } catch (Throwable e){

                }

            // A non-empty result.detail replaces the stored token. The other fields, including the
            // profile data just fetched, are carried over from loginInfo.
            LoginUser.LoginInfoBuilder infoBuilder = new LoginUser.LoginInfoBuilder(loginInfo.uid,
                    !TextUtils.isEmpty(result.detail)?result.detail:loginInfo.token,loginInfo.username,loginInfo.account,
                    loginInfo.loginType, loginInfo.bindIdList,loginInfo.availableTypes,loginInfo.quickLoginEnable);
            LoginUser info = infoBuilder.profileData(loginInfo.profileData)
                    .bindInfo(loginInfo.bindInfo)
                    .createTime(loginInfo.createTime)
                    .setIsoCode(loginInfo.isoCode)
                    .channel(loginInfo.channel)
                    .setStatus(loginInfo.status)
                    .copyFrom(loginInfo)
                    .build();

            ctx.storage.getLoginService().saveLogin(info);
        }
    }

}
