package com.netease.mpay.oversea;

import android.app.Activity;

public class PassportLoginTask3 extends LoginFlow<AccountResult> {

    public PassportLoginTask3(Activity activity, ResultCallback2<AccountResult> callback) {
        super(activity, SdkContext.getInstance().getGameId(), null, callback);
    }

    @Override
    protected AccountResult requestData(LoginContext context) throws ApiException2 {
        LoginUser info = new ServiceFactory(activity, SdkContext.getInstance().getGameId())
                .getLoginService().loadUser();
        info.loginMode = 0;
        new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().saveUser(info);
        RequestExecutor<AccountResult> executor = new RequestExecutor<>(activity, appId, context);

        Request<AccountResult> request = new TokenRequest(context.fetchDevice().sessionId,
                info.uid, info.token);

        AccountResult accountResult = executor.execute(request);
        return accountResult;
    }
}
