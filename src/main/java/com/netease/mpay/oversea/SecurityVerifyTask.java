/*
 * Verifies a security code for an account by sending one SecurityEmailCodeRequest with the device
 * session id. A withType method sets the numeric verification type and the code before the task
 * runs, and each returns the task for chaining.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class SecurityVerifyTask extends BaseRequestTask<TokenData> {
    /**
     * Stays 0 if no withType method is called; the last one called wins, since each overwrites
     * both type and code.
     */
    private int type;
    private String code;
    private String account;
    private String secret;

    public SecurityVerifyTask(Activity activity, String appId, String account, String secret, BaseLoginHandler<TokenData> loginHandler) {
        // The account is also passed to the base task, in the same slot where AccountLoginTask3
        // passes a uid.
        super(activity, appId, account, loginHandler);
        this.account = account;
        this.secret = secret;
    }

    public SecurityVerifyTask withType1(String code) {
        this.code = code;
        this.type = 1;
        return this;
    }

    public SecurityVerifyTask withType8(String code) {
        this.code = code;
        this.type = 8;
        return this;
    }

    public SecurityVerifyTask withType10(String code) {
        this.code = code;
        this.type = 10;
        return this;
    }

    public SecurityVerifyTask withType2(String code) {
        this.code = code;
        this.type = 2;
        return this;
    }

    public SecurityVerifyTask withType3(String code) {
        this.code = code;
        this.type = 3;
        return this;
    }

    public SecurityVerifyTask withType4(String code) {
        this.code = code;
        this.type = 4;
        return this;
    }

    public SecurityVerifyTask withType5(String code) {
        this.code = code;
        this.type = 5;
        return this;
    }

    public SecurityVerifyTask withType9(String code) {
        this.code = code;
        this.type = 9;
        return this;
    }

    public SecurityVerifyTask withType11(String code) {
        this.code = code;
        this.type = 11;
        return this;
    }

    @Override
    protected TokenData requestData(LoginContext context) throws ApiException2 {
        // Type and code are read only here, when the request is built, so they must be set before
        // the task executes.
        SecurityEmailCodeRequest request = new SecurityEmailCodeRequest(type,
                code, context.fetchDevice().sessionId, account, secret);
        return new RequestExecutor<TokenData>(activity, appId, context).execute(request);
    }
}
