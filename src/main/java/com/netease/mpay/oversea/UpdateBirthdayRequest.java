/*
 * Sends the user's birthday to the kid-protect update endpoint after login and reads back the
 * user's minor status and region code.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录后，调用此接口更新用户出生日期信息
 */
public class UpdateBirthdayRequest extends ApiRequest<MinorStatusInfo> {
    private String userId;
    private String token;
    private String birthday;
    private String isoCode;
    private String deviceId;
    private LoginScene scene;
    /**
     * @param userId 用户Id
     * @param token 登录后返回的token
     * @param birthday 用户填写的出生日期
     */
    public UpdateBirthdayRequest(LoginScene scene, String userId, String token, String birthday, String isoCode, String deviceId) {
        super(1, "/api/kid_protect/update_birthday");
        this.userId = userId;
        this.token = token;
        this.birthday = birthday;
        this.isoCode = isoCode;
        this.deviceId = deviceId;
        this.scene = scene;
    }

    @Override
    protected MinorStatusInfo parseResult(Context context, JSONObject json) throws JSONException {
        JSONObject user = json.optJSONObject("user");
        if( user != null ) {
            String id = user.optString("id");
            // Without a minor_status the result defaults to 300, and iso_code falls back to the
            // code sent in the request; a missing id becomes "".
            int minorStatus = user.optInt("minor_status", 300);
            String isoCode = user.optString("iso_code",this.isoCode);
            return new MinorStatusInfo(id, minorStatus, isoCode);
        }
        else
        {
            // A reply with no user object still yields a result: the request's own user id, status
            // 300 and the iso code that was sent.
            return new MinorStatusInfo(userId, 300, this.isoCode );
        }
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context ctx) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id",deviceId));
        params.add(new NamedValue("user_id", this.userId));
        params.add(new NamedValue("token", this.token));
        // iso_code is sent only when non-empty, and scene only when set, in which case its value
        // field is used.
        if(!TextUtils.isEmpty(isoCode)){
            params.add(new NamedValue("iso_code",this.isoCode));
        }
        params.add(new NamedValue("birthday", this.birthday));
        if( scene != null ) {
            params.add(new NamedValue("scene", this.scene.value));
        }
        return params;
    }
}
