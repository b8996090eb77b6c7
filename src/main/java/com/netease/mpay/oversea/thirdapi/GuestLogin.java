/*
 * Guest login needs no third-party account: every path reports success with a null uid, token and
 * permission set, and buildParams adds no request parameters.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.ui.PermissionPage;

import java.util.ArrayList;

public class GuestLogin extends LoginApiBase {

    @Override
    public LoginType getPlatform() {
        return LoginType.GUEST;
    }

    @Override
    public void login(final Activity activity, boolean isAutoLogin) {
        // When the storage permission is needed, the permission page is shown first. Success is
        // reported whether or not the user accepted, so a refusal never blocks guest login.
        if (!SdkContext.getPolicy().needsStoragePermission(activity)) {
            callback.onSuccess(null, null, null);
        } else {
            PermissionPage.launch(activity, new PermissionPage.PermissionCallback() {
                @Override
                public void onResult(boolean accepted) {
                    callback.onSuccess(null, null, null);
                }
            });
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<NameValue> buildParams(String uid, String token) {
        // Returns null rather than an empty list, so callers receive no parameter list for guests.
        return null;
    }


}
