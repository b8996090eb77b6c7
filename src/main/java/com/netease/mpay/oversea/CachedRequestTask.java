/*
 * Fetches the device bundle and sends a DeviceDaryRequest with it. The returned ResultInfo is
 * handed to RestoreProxy to recover login data before it is returned.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class CachedRequestTask extends BaseRequestTask<ResultInfo> {

    public CachedRequestTask(Activity activity, String appId, ResultCallback2<ResultInfo> callback) {
        super(activity, appId, null, callback);
    }

    @Override
    protected ResultInfo requestData(LoginContext ctx) throws ApiException2 {
        SerializedBundle fetchDevice = ctx.fetchDevice();
        ResultInfo resultInfo = new RequestExecutor<ResultInfo>(activity, appId,ctx)
                    .execute(new DeviceDaryRequest(fetchDevice));
        RestoreProxy.getInstance().recoverLoginData(resultInfo);
        return resultInfo;
    }
}
