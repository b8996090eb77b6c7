/*
 * Builds the request for a security-email ticket and turns the reply into a TokenData holding the
 * returned ticket.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityEmailTicketRequest extends ApiRequest<TokenData> {
    private String deviceId;
    private String userId;
    private String token;
    private String email;

    /**
     * Email comes first here, unlike the device, user, token order of EmailInfoRequest.
     */
    public SecurityEmailTicketRequest(String email, String deviceId,String userId, String token){
        super(1,"/api/users/security_email/ticket");
        this.deviceId=deviceId;
        this.userId=userId;
        this.token=token;
        this.email=email;
    }
    @Override
    protected TokenData parseResult(Context context, JSONObject result) throws JSONException {
        // A missing ticket does not throw; optString supplies a default instead.
        String ticket=result.optString("ticket");
        return  new TokenData(ticket);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NamedValue("device_id", deviceId));
        // User id is sent only together with a non-empty token; without a token both are omitted,
        // and email is likewise sent only when non-empty.
        if (!TextUtils.isEmpty(token)) {
            params.add(new NamedValue("token", token));
            params.add(new NamedValue("user_id", userId));
        }
        if (!TextUtils.isEmpty(email)) {
            params.add(new NamedValue("email", email));
        }
        return params;
    }
}
