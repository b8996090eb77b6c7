/*
 * Runs one request under BaseRequestTask. It posts the device's session id, the user id, the token
 * and the new password to the migration password path, and turns the answer's msg into a
 * TokenData. The request goes through a RequestExecutor built from the task's activity and app id
 * and the given login context.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/** Sets the inheritance password a guest chose, so the account can be taken to another device; answers a message. */
public class ActivityTask extends BaseRequestTask<TokenData> {
    private final String userId, token, password;

    public ActivityTask(Activity activity, String appId, String userId, String token, String password,
                        ResultCallback2<TokenData> callback) {
        super(activity, appId, userId, callback);
        this.userId = userId;
        this.token = token;
        this.password = password;
    }

    @Override
    protected TokenData requestData(LoginContext ctx) throws ApiException2 {
        // The device is fetched before the request is built, and the anonymous request reads
        // deviceId from this final local when it builds its parameters.
        final String deviceId = ctx.fetchDevice().sessionId;
        return new RequestExecutor<TokenData>(activity, appId, ctx).execute(new ApiRequest<TokenData>(1, "/api/users/migrate/client/password") {
            @Override
            protected ArrayList<NameValue> buildParams(Context context) {
                ArrayList<NameValue> params = new ArrayList<NameValue>();
                params.add(new NamedValue("device_id", deviceId));
                params.add(new NamedValue("user_id", userId));
                params.add(new NamedValue("token", token));
                params.add(new NamedValue("password", password));
                return params;
            }

            @Override
            protected TokenData parseResponse(Context context, JSONObject response) {
                // optString gives an empty string when the answer has no msg, so a missing message
                // does not fail the parse.
                return new TokenData(response.optString("msg"));
            }
        });
    }
}
