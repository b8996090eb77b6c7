/*
 * Sends a user's age key and region to the server and returns the resulting minor status, choosing
 * between two request types from the current session policy.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class AgeStageTask extends BaseRequestTask<MinorStatusInfo> {
    private String userId;
    private String token;
    private String isoCode;
    private String ageKey;
    private LoginScene scene;

    public AgeStageTask(Activity activity, LoginScene scene, String userId, String token, String isoCode, String ageKey, ResultCallback2<MinorStatusInfo> callback) {
        super(activity, SdkContext.getInstance().getGameId(), null, callback);
        // Clears the base task's dialogEnabled flag for this request.
        this.dialogEnabled = false;

        this.userId = userId;
        this.token = token;
        this.isoCode = isoCode;
        this.ageKey = ageKey;
        this.scene = scene;
    }

    @Override
    protected MinorStatusInfo requestData(LoginContext ctx) throws ApiException2 {
        SerializedBundle device = ctx.fetchDevice();
        String deviceId = device.sessionId;
        SessionManager2 policy = SdkContext.getPolicy();

        // guide style 2 uses the update_age_stage request
        if (policy.getSessionData() != null && policy.getSessionData().mode == 2) {
            return new RequestExecutor<MinorStatusInfo>(activity, appId, ctx)
                    .execute(new UpdateAgeStageRequest(scene, userId, token, ageKey, isoCode, deviceId));
        } else {
            // Reached when session data is null or its mode is anything but 2, for example 1.
            return new RequestExecutor<MinorStatusInfo>(activity, appId, ctx)
                    .execute(new UpdateAgeDetailRequest(scene, userId, token, ageKey, isoCode, deviceId));
        }
    }
}
