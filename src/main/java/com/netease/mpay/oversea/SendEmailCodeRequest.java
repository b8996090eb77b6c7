/*
 * Asks the server to email a code. The op type selects its purpose, shown by the static getters: 1
 * signup, 2 verify, 3 reset password. The scene and the user credentials are sent only when given.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class SendEmailCodeRequest extends ApiRequest<TokenData> {
    private String email;
    private String deviceId;
    private int opType;
    private String userId;
    private String token;
    private LoginScene scene;

    /**
     * The first argument is sent as device_id.
     */
    public SendEmailCodeRequest(String key, String email, int type, String userId, String token, LoginScene loginType2) {
        super(1, "/api/users/login/v2/email/send_code");
        this.email = email;
        deviceId = key;
        opType = type;
        this.userId = userId;
        this.token = token;
        scene = loginType2;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("email", email));
        params.add(new NamedValue("op_type", String.valueOf(opType)));
        if (scene != null) {
            params.add(new NamedValue("scene", scene.value));
        }
        // user_id and token are sent together only when userId is non-empty. In that case the
        // token is sent as is, even if empty.
        if (!TextUtils.isEmpty(userId)) {
            params.add(new NamedValue("user_id", userId));
            params.add(new NamedValue("token", token));
        }
        return params;
    }

    public static int getOpTypeSignup() {
        return 1;
    }

    public static int getOpTypeResetPassword() {
        return 3;
    }

    public static int getOpTypeVerify() {
        return 2;
    }
}
