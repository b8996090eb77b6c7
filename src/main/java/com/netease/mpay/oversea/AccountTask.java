/*
 * Sends a request built from the bind scene, user id, token and the device session id through a
 * RequestExecutor. When a result comes back, it is stored as session data in the shared policy
 * before being returned.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class AccountTask extends BaseRequestTask<ChannelRequest> {
    private LoginScene bindType;
    private String userId;
    private String token;
    public AccountTask(Activity activity, LoginScene bindType, String userId, String token, ResultCallback2<ChannelRequest> callback) {
        super(activity, SdkContext.getInstance().getGameId(), null, callback);
        // Clears the base task's dialogEnabled flag for this task.
        dialogEnabled = false;
        this.userId = userId;
        this.token = token;
        this.bindType = bindType;
    }

    @Override
    protected ChannelRequest requestData(final BaseRequestTask.LoginContext loginContext) throws ApiException2 {
        // The session id is read from the device fetched through the login context when the
        // request runs, not when the task is built.
        ChannelRequest data = new RequestExecutor<ChannelRequest>(activity, appId, loginContext).execute(new KidProtectConfigRequest(bindType, loginContext.fetchDevice().sessionId, userId, token));
        if (data != null) {
            SdkContext.getPolicy().setSessionData(data);
        }
        return data;
    }
}
