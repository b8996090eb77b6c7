/*
 * Builds the email password-update request, sending device id, new password, ticket, an operation
 * type and an optional scene.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

public class UpdatePasswordRequest extends ApiRequest<TokenData> {

    private String deviceId;
    private String ticket;
    private String password;
    private LoginScene scene;
    private int opType;

    public UpdatePasswordRequest(String deviceId, String password, String ticket, int opType, LoginScene scene) {
        super(1, "/api/users/login/v2/email/update_password");
        this.deviceId = deviceId;
        this.password = password;
        this.ticket = ticket;
        this.opType = opType;
        this.scene = scene;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();

        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("password", password));
        params.add(new NamedValue("ticket", ticket));
        // The scene is sent only when one was given, while op_type is always sent as its decimal
        // string.
        if (this.scene != null) {
            params.add(new NamedValue("scene", scene.value));
        }
        params.add(new NamedValue("op_type", String.valueOf(this.opType)));

        return params;
    }

    /**
     * Codes for the opType argument: getTypeResetPassword gives 1, getTypeVerifyEmail 2 and
     * getTypeBindEmail 3.
     */
    public static int getTypeResetPassword(){
        return 1;
    }
    public static int getTypeBindEmail(){
        return 3;
    }

    public static int getTypeVerifyEmail(){
        return 2;
    }
}
