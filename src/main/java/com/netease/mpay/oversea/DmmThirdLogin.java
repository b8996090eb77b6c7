/*
 * Connects DMM login to the shared login flow. login starts DMMLoginActivity, and onActivityResult
 * turns that activity's result into a call to the inherited callback's onSuccess or onFailed.
 * buildParams then sends the token it obtained to the server as dmm_token, and runIfNotNull logs
 * out of the DMM SDK before running the given task.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.netease.mpay.oversea.thirdapi.DMMLoginActivity;
import com.netease.mpay.oversea.thirdapi.LoginApiBase;

import java.util.ArrayList;
import java.util.HashSet;

public class DmmThirdLogin extends LoginApiBase {

    @Override
    protected void onPrepare(Activity activity) {
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.DMM;
    }

    @Override
    public void runIfNotNull(Activity activity, final Runnable onReady) {
        DmmOlgId.getInstance().logout();
        if (onReady != null) {
            onReady.run();
        }
    }

    @Override
    public ArrayList<NameValue> buildParams(String email, String password) {
        ArrayList<NameValue> params = new ArrayList<>();
        if (password != null) {
            params.add(new NamedValue("dmm_token", password));
        }
        return params;
    }

    @Override
    public void login(Activity activity, boolean forceSingle) {
        DMMLoginActivity.login(activity, forceSingle);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than OK and CANCELED are ignored, so neither callback fires for them.
        switch (resultCode) {
            case Activity.RESULT_OK:
                onLoginSuccess(DMMLoginActivity.getLoginToken(data));
                break;
            case Activity.RESULT_CANCELED:
                onLoginFailed(DMMLoginActivity.getErrorMsg(data));
                break;
        }
    }

    private void onLoginSuccess(String token) {
        // An OK result whose token is null or empty is reported as failure code -3 rather than
        // success.
        if (!TextUtils.isEmpty(token)) {
            callback.onSuccess(null, token, new HashSet<String>());
        } else {
            callback.onFailed(-3, "Token is null");
        }

    }

    private void onLoginFailed(String errorMsg) {
        callback.onFailed(-2, errorMsg);
    }


}
