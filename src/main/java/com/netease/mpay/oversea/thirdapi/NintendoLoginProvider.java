/*
 * Implements the NINTENDO login type by launching LoginActivity with the game id, read from
 * SdkContext at construction, and converting its CodeCallback result into the provider callback.
 * buildParams then sends that code as login_code along with the account type.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.LoginActivity;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.TokenCallback;

import java.util.ArrayList;
import java.util.HashSet;

public final class NintendoLoginProvider extends LoginApiBase {

    private String appId;

    public NintendoLoginProvider() {
        appId = SdkContext.getInstance().getGameId();
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.NINTENDO;
    }

    @Override
    public void login(Activity activity, boolean silent) {
        // A null or finishing activity cannot host the launch, so login fails at once with -4 and
        // an empty message.
        if (activity == null || activity.isFinishing()) {
            callback.onFailed(-4, "");
            return;
        }

        new LoginActivity.LoginLauncher().launch(activity, appId, LoginType.NINTENDO, new LoginActivity.CodeCallback() {
            @Override
            public void onSuccess(String token) {
                // An empty code is reported as -3. Otherwise the code goes in the token position,
                // with a new empty scope set.
                if (TextUtils.isEmpty(token)) {
                    callback.onFailed(-3, "Token is null");
                } else {
                    callback.onSuccess(null, token, new HashSet<String>());
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // Launcher failures are reported as -2, passing the launcher's message through.
                callback.onFailed(-2, errorMessage);
            }
        });
    }

    @Override
    public void silentLogin(Activity activity) {
        // Reports success with every argument null, so this path produces no code.
        callback.onSuccess(null, null, null);
    }


    @Override
    public ArrayList<NameValue> buildParams(String openId, String credential){
        ArrayList<NameValue> params = new ArrayList<>();
        // Example: an empty credential yields only account_type. A non-empty one yields login_code
        // followed by account_type, whose value is the NINTENDO code converted to text.
        if (!TextUtils.isEmpty(credential)) {
            params.add(new NamedValue("login_code", credential));
        }
        params.add(new NamedValue("account_type", "" + LoginType.NINTENDO.getCode()));
        return params;
    }
}
