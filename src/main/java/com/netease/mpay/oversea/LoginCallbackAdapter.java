/*
 * Base login callback in which every method declared here has an empty body, so subclasses
 * override only the events they handle.
 */
package com.netease.mpay.oversea;

public abstract class LoginCallbackAdapter extends LoginCallbackAdapter2 {
    public void onError(int errorCode) {}

    public void onResult(String result, String detail, MinorStatusInfo minorStatusInfo) {}

    @Override
    public void onDialogFinish(User user) {}

    @Override
    public void onFailure(int errorCode, String msg, int loginResultCode) {}

    @Override
    public void onLoginSuccess(User user) {}

    @Override
    public void onUserLogout() {}
}
