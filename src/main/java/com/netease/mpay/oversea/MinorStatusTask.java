/*
 * Runs one request that posts a player's birthday and region for a scene and user. The server's
 * minor status comes back through the callback given to BaseRequestTask.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

/** Sends the birthday and region a player entered on the child-protection page; the answer is the minor status. */
public class MinorStatusTask extends BaseRequestTask<MinorStatusInfo> {
    private final LoginScene scene;
    private final String userId, token, isoCode, birthday;

    public MinorStatusTask(Activity activity, LoginScene scene, String userId, String token, String isoCode, String birthday,
                           ResultCallback2<MinorStatusInfo> callback) {
        super(activity, SdkContext.getInstance().getGameId(), null, callback);
        this.scene = scene;
        this.userId = userId;
        this.token = token;
        this.isoCode = isoCode;
        this.birthday = birthday;
    }

    @Override
    protected MinorStatusInfo requestData(LoginContext ctx) throws ApiException2 {
        // The device id is read from ctx.fetchDevice() when the request runs.
        // UpdateBirthdayRequest takes birthday before isoCode, the reverse of this constructor's
        // order.
        return new RequestExecutor<MinorStatusInfo>(activity, appId, ctx)
                .execute(new UpdateBirthdayRequest(scene, userId, token, birthday, isoCode, ctx.fetchDevice().sessionId));
    }
}
