/*
 * Uploads the device's account data as a task with no result, sending a DeviceAccountUploadRequest
 * built from the context's device and the login listener through a RequestExecutor bound to this
 * activity, app id and login context.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class AuthTask  extends BaseRequestTask<Void> {
    private final ExLoginData loginListener;
    public AuthTask(Activity activity, String appId, ExLoginData listener, ResultCallback2<Void> wrappedCallback) {
        super(activity, appId, null, wrappedCallback);
        this.loginListener=listener;
    }

    @Override
    protected Void requestData(LoginContext context) throws ApiException2 {
        final RequestExecutor<Void> auth = new RequestExecutor<>(activity, appId, context);
        final DeviceAccountUploadRequest request = new DeviceAccountUploadRequest(context.fetchDevice(), loginListener);

        auth.execute(request);
        // The upload yields no value, so the task result is always null.
        return null;
    }
}
