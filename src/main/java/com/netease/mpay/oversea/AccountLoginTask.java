/*
 * Background login step that sends the stored login parameter and the device's session id as a
 * GuestGuidanceRequest, while the activity's shared loading dialog from SessionManager3 is shown.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class AccountLoginTask extends BaseRequestTask<BooleanSettings> {
    private String loginParam;

    public AccountLoginTask(Activity activity, String gameId, String deviceId, String loginParam,
                            ResultCallback2 callback) {
        super(activity, gameId, deviceId, callback);
        // getSession may create and show the loading dialog for this activity right away, before
        // any request runs.
        setLoadingView(SessionManager3.getInstance().getSession(activity));
        this.loginParam = loginParam;
    }

    @Override
    protected BooleanSettings requestData(LoginContext requestContext) throws ApiException2 {
        return new RequestExecutor<BooleanSettings>(activity, appId, requestContext).execute(new GuestGuidanceRequest(
                requestContext.fetchDevice().sessionId, loginParam));
    }
}
