/*
 * Sends a list of credential pairs with the device session id in one BcSessionRequest and returns
 * the LoginResult2 it yields; the base task gets no user id.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import java.util.List;

public class ItemListTask extends BaseRequestTask<LoginResult2> {
    private List<CredentialPair> items;

    public ItemListTask(Activity activity, String appId, List<CredentialPair> itemList, ResultCallback2<LoginResult2> loginCallback) {
        super(activity, appId, null, loginCallback);
        this.items = itemList;
    }

    @Override
    protected LoginResult2 requestData(LoginContext context) throws ApiException2 {
        RequestExecutor<LoginResult2> executor = new RequestExecutor<>(activity, appId, context);

        ApiRequest<LoginResult2> request = new BcSessionRequest(context.fetchDevice().sessionId, items);
        LoginResult2 loginResult = executor.execute(request);
        return loginResult;
    }
}
