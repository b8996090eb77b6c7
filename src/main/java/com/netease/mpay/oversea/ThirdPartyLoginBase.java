/*
 * Extends the login base with a login start that takes its own result callback, an auto-login
 * switch and a logged-in check.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.LoginApiBase;

abstract public class ThirdPartyLoginBase extends LoginApiBase {
    public abstract void startLogin(Activity activity, ResultCallback3<LoginInfo> callback);
    public abstract void setAutoLogin(boolean isAutoLogin);
    public abstract boolean isLoggedIn();
}
