/*
 * Sends an unbind request for a user and account type, with the device id and token. It reads back
 * the user's account together with the bound account types and ids as a LoginChannelInfo.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnbindRequest extends ApiRequest<LoginChannelInfo> {
    private String userId;
    private String token;
    private int type;
    private String deviceId;
    public UnbindRequest(String deviceId,String userId,String token,int type) {
        super(1, "/api/users/unbind");
        this.userId = userId;
        this.token = token;
        this.type = type;
        this.deviceId = deviceId;
    }
    @Override
    protected LoginChannelInfo parseResponse(Context context, JSONObject object) throws JSONException {
        JSONObject user = getObject(object, "user");
        JSONArray accountTypes = getArray(user, "bound_account_types");
        // Resets the codes on the shared UNKNOWN constant before fromCode reads this response.
        LoginType.UNKNOWN.clearCodes();
        ArrayList<LoginType> boundTypes = new ArrayList<LoginType>();
        if (accountTypes != null) {
            for (int index = 0; index < accountTypes.length(); index++) {
                LoginType type = LoginType.fromCode(accountTypes.getInt(index));
                // Several unknown codes collapse into one UNKNOWN at the position of the last
                // unknown: codes A, unknown, unknown give [A] then [A, UNKNOWN], then a remove and
                // re-add leaves [A, UNKNOWN].
                if (LoginType.UNKNOWN == type) {
                    boundTypes.remove(LoginType.UNKNOWN);
                    boundTypes.add(type);
                } else {
                    boundTypes.add(type);
                }
            }
        }
        JSONObject boundInfo = getOptObject(user, "bound_account_ids");
        // Bound ids stay as raw JSON text, or null when the field is missing.
        String boundAccountId = boundInfo != null ? boundInfo.toString() : null;
        LoginChannelInfo loginChannelInfo = new LoginChannelInfo(
                getString(user, "account"),
                boundAccountId,
                boundTypes);
        return loginChannelInfo;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("token", token));
        params.add(new NamedValue("user_id", userId));
        // type is sent as its decimal text; for example, 3 becomes "3".
        params.add(new NamedValue("type", type+""));
        return params;
    }
}
