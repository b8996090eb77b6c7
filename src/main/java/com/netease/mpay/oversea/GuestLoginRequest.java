/*
 * Builds the guest login API request. The parameters are the supplied client key as device_id, the
 * uid and session of the locally stored account, the fixed channel type "pn", the udid, and the
 * stored SDK version. The reply's data object is parsed by LoginQuest.parseLoginResult into an
 * AccountInfo3.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginRequest extends ApiRequest<AccountInfo3> {
    protected String clientKey;

    public GuestLoginRequest(String clientKey) {
        super(1, "/api/users/login/v2/channel_guest");
        this.clientKey = clientKey;
    }

    @Override
    protected AccountInfo3 parseResult(Context context, JSONObject data) throws JSONException {
        return LoginQuest.parseLoginResult(data);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        // Values are read from the LocalAccount singleton when the parameters are built. They
        // therefore reflect whatever is stored at send time, not at construction.
        LocalAccount localAccount = LocalAccount.getInstance(context);
        ArrayList<NameValue> params = new ArrayList();
        params.add(new NamedValue("device_id", clientKey));
        params.add(new NamedValue("account", localAccount.uid));
        params.add(new NamedValue("session_id", localAccount.session));
        params.add(new NamedValue("channel_type", "pn"));

        String udid = SdkContext.getInstance().getUdid();
        params.add(new NamedValue("udid", udid));
        params.add(new NamedValue("sdk_version", localAccount.sdkVersion));
        return params;
    }
}
