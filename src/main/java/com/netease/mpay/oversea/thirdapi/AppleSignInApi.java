/*
 * Runs Sign in with Apple for the SDK. login passes the game id (as client id) and the Apple login
 * type to LoginActivity's launcher, then reports the returned login code on the callback inherited
 * from LoginApiBase. buildParams later turns that code and the account type into name/value
 * parameters.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.LoginActivity;
import com.netease.mpay.oversea.LoginCallback;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.SdkContext;

import java.util.ArrayList;
import java.util.HashSet;

public class AppleSignInApi extends LoginApiBase {

    /**
     * Read once in the constructor from SdkContext, so an instance keeps whatever game id was set
     * when it was created.
     */
    private String clientId;

    public AppleSignInApi() {
        clientId = SdkContext.getInstance().getGameId();
    }

    @Override
    public void login(final Activity activity, boolean hasFailureTraceBack) {
        // A null or finishing activity cannot host the launched screen, so the call fails at once
        // with -4 and an empty message.
        if (activity == null || activity.isFinishing()) {
            callback.onFailed(-4, "");
            return;
        }
        new LoginActivity.LoginLauncher().launch(activity, clientId, LoginType.SIGN_IN_WITH_APPLE, new LoginActivity.CodeCallback() {
            @Override
            public void onFailure(String msg) {
                callback.onFailed(-2, msg);
            }

            @Override
            public void onSuccess(String loginCode) {
                // The launcher can report success with an empty code; that is turned into failure
                // -3 rather than passed on.
                if (TextUtils.isEmpty(loginCode)) {
                    callback.onFailed(-3, "Token is null");
                } else {
                    callback.onSuccess(null, loginCode, new HashSet<String>());
                }
            }
        });
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.SIGN_IN_WITH_APPLE;
    }

    @Override
    public void silentLogin(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<NameValue> buildParams(String accessToken, String clientKey) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        // accessToken is ignored; with an empty clientKey the list holds only account_type.
        if (!TextUtils.isEmpty(clientKey)) {
            params.add(new NamedValue("login_code", clientKey));
        }
        params.add(new NamedValue("account_type", LoginType.SIGN_IN_WITH_APPLE.getCode() + ""));
        return params;
    }

}
